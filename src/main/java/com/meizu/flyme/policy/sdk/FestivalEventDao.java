package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.FestivalEvent;

import java.util.List;

/**
 * DAO of table FestivalEvent (the activities of a festival, with their downloaded files);
 * FestivalEventDaoImpl implements it.
 */
public interface FestivalEventDao {

    List<FestivalEvent> getByFestivalId(long festivalId);

    int update(FestivalEvent... festivalEvents);

    long insert(FestivalEvent festivalEvent);

    List<FestivalEvent> getDownloadedByFestivalId(long festivalId);
}
