package com.meizu.familyguard.db;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.entity.FestivalEntity;
import com.meizu.familyguard.db.entity.ReminderEntity;

import java.util.List;

/**
 * The festival activities the festival screens show: every FestivalEvent with a downloaded package
 * whose Festival is not deleted (FestivalTask keeps both tables), and the next showing time of each.
 */
public class FestivalReminderDao {
    private static final String SELECT_SHOWN = "SELECT e.`id` AS id, e.`festivalId` AS festivalId, e.`type` AS type,"
            + " e.`interval` AS interval, e.`activeTime` AS nextShowTime, f.`end` AS endTime,"
            + " e.`width` AS width, e.`height` AS height, e.`position` AS gravity,"
            + " e.`left` AS paddingStart, e.`top` AS paddingTop, e.`right` AS paddingEnd, e.`bottom` AS paddingBottom,"
            + " e.`file` AS activeData, f.`webUrl` AS detailUrl"
            + " FROM `FestivalEvent` e JOIN `Festival` f ON f.`id` = e.`festivalId`"
            + " WHERE f.`delete` = 0 AND e.`file` IS NOT NULL ORDER BY e.`id`";

    private final RoomDatabase db;

    public FestivalReminderDao(RoomDatabase db) {
        this.db = db;
    }

    public LiveData<List<FestivalEntity>> getAll() {
        return DaoSupport.live(db, new String[]{"Festival", "FestivalEvent"},
                () -> DaoSupport.list(db, FestivalEntity.class, SELECT_SHOWN));
    }

    /** Stores the next showing time of each reminder (the activeTime of its FestivalEvent). */
    public void save(ReminderEntity... reminders) {
        for (ReminderEntity reminder : reminders) {
            DaoSupport.update(db, "UPDATE `FestivalEvent` SET `activeTime` = ? WHERE `id` = ?",
                    reminder.nextShowTime, reminder.id);
        }
    }
}
