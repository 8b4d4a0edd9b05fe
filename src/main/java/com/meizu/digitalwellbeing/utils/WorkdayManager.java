/*
 * Caches a map from GMT+8 day start to a workday flag and answers whether a time falls on a
 * working day. updateWorkdays runs an RxJava chain on the io scheduler: an empty cache is first
 * filled from the database, a new list is fetched from WorkdayRepository only when the cache is
 * still empty or the year has moved past its latest day, and that list replaces the cache and is
 * written in one transaction. isWorkday reads the cache and falls back to Monday to Friday.
 */
package com.meizu.digitalwellbeing.utils;

import android.annotation.SuppressLint;

import com.meizu.digitalwellbeing.DigitalWellbeingDataBase;
import com.meizu.digitalwellbeing.DigitalWellbeingDatabaseHolder;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustDao;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustEntity;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayEntity;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayRepository;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WorkdayManager {

    @SuppressLint("UseSparseArrays")
    private Map<Long, Boolean> workdayMap = new HashMap<>();

    private static WorkdayManager instance;

    private WorkdayManager() {}

    private void refreshWorkdays(List<WorkdayEntity> workdays) {
        // Clearing first drops days missing from the new list from memory, while saveWorkdays
        // writes each new day through the DAO.
        workdayMap.clear();
        DigitalWellbeingDataBase database = DigitalWellbeingDatabaseHolder.getInstance(AppContextHolder.getContext()).getDatabase();
        WorkdayAdjustDao workdayAdjustDao = database.getWorkdayAdjustDao();
        database.runInTransaction(()->saveWorkdays(workdays, workdayAdjustDao));
    }

    public static synchronized WorkdayManager getInstance() {
        if (instance == null) {
            instance = new WorkdayManager();
        }
        return instance;
    }

    private void saveWorkdays(List workdays, WorkdayAdjustDao workdayAdjustDao) {
        for (WorkdayEntity entity : (List<WorkdayEntity>)workdays) {
            // Keys come from parseDateToMillis as GMT+8 midnights, which match getDayStart in
            // isWorkday.
            long time = DateTimeUtils.parseDateToMillis(entity.date);
            // status 2 marks a working day
            workdayMap.put(time, entity.status == 2);
            WorkdayAdjustEntity adjustEntity = new WorkdayAdjustEntity();
            adjustEntity.time = time;
            adjustEntity.workday = entity.status == 2;
            workdayAdjustDao.insert(adjustEntity);
        }
    }

    /**
     * empty is whether the cache was empty when the chain started; only then is the database read.
     */
    private Map getWorkdayMap(Boolean empty) throws Exception {
        if (empty) {
            return loadWorkdaysFromDb();
        }
        return workdayMap;
    }

    /**
     * needsRefresh and refreshFromEntity adapt private methods to RxJava callbacks, which are
     * allowed to throw Exception.
     */
    private boolean needsRefresh(long now, Map map) throws Exception {
        return isRefreshNeeded(now, map);
    }

    private void refreshFromEntity(BaseEntity baseEntity) throws Exception {
        refreshWorkdays((List<WorkdayEntity>) baseEntity.value);
    }

    private Map<Long, Boolean> loadWorkdaysFromDb() {
        workdayMap.clear();
        List<WorkdayAdjustEntity> workdayAdjusts = DigitalWellbeingDatabaseHolder.getInstance(AppContextHolder.getContext()).getDatabase().getWorkdayAdjustDao()
            .getAll();
        for (WorkdayAdjustEntity entity : workdayAdjusts) {
            workdayMap.put(entity.time, entity.workday);
        }
        return workdayMap;
    }

    private boolean isRefreshNeeded(long now, Map<Long, Boolean> workdays) {
        if (workdays == null || workdays.isEmpty()) {
            return true;
        }
        // Example: if the latest cached day is in one year and now falls in a later year, a
        // refresh runs, while any later time in the same year does not. Years use the default time
        // zone.
        long maxDay = Collections.max(workdays.keySet());
        return now > maxDay && DateTimeUtils.getYear(now) > DateTimeUtils.getYear(maxDay);
    }

    @SuppressLint("CheckResult")
    private void fetchWorkdays(long now) {
        // filter ends the chain without a network call when the cached data is current; errors
        // anywhere in the chain go to ErrorConsumer.
        Observable.just(workdayMap.isEmpty())
            .map(this::getWorkdayMap)
            .filter(map -> needsRefresh(now, map))
            .flatMap(map -> WorkdayRepository.getInstance().getWorkdays())
            .subscribeOn(Schedulers.io())
            .subscribe(this::refreshFromEntity, ErrorConsumer.create());
    }

    public void updateWorkdays() {
        fetchWorkdays(System.currentTimeMillis());
    }

    public boolean isWorkdayToday() {
        return isWorkday(System.currentTimeMillis());
    }

    public boolean isWorkday(long now) {
        long dayStart = DateTimeUtils.getDayStart(now);
        // The null check guards against unboxing a missing Boolean.
        if (workdayMap.containsKey(dayStart) && workdayMap.get(dayStart) != null) {
            return workdayMap.get(dayStart);
        }
        // Days without stored data count Monday to Friday as workdays, with the weekday taken in
        // the device's default zone.
        int dayOfWeek = DateTimeUtils.getDayOfWeek(AppContextHolder.getContext(), now);
        return !(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY);
    }
}
