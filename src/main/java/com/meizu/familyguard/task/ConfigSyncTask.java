/*
 * Pulls the remote limit configuration at most once per calendar day and mirrors it into local
 * tables. run reads the newest ConfigStamp and returns early when its createTime falls on today's
 * day-of-year. Otherwise it requests the config changed since the stamp's lastModify and blocks
 * for the reply. Only a non-null reply flagged updated reaches saveConfig, which rewrites the
 * stamp and three cache tables inside one runInTransaction block.
 */
package com.meizu.familyguard.task;

import android.os.Bundle;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.ConfigStamp;
import com.meizu.familyguard.db.entity.PhoneConfig;
import com.meizu.familyguard.db.entity.SmsConfig;
import com.meizu.familyguard.db.entity.SmsPhoneConfig;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.ConfigEntity;
import com.meizu.familyguard.net.entity.ConfigPhoneEntity;
import com.meizu.familyguard.net.entity.ConfigSmsEntity;
import com.meizu.familyguard.net.entity.ConfigSmsPhoneEntity;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.flyme.policy.sdk.CategoryLimitCacheDao;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PackageUsingTimeStatsCacheDao;
import com.meizu.flyme.policy.sdk.UsingTimeStatsCacheDao;

import java.util.Calendar;
import java.util.List;

public class ConfigSyncTask implements TaskRunnable<Void> {

    /**
     * Save configs into database
     * @param config config to be saved
     */
    private void saveConfig(ConfigEntity config) {
        // The new stamp and the three clear-and-refill steps share one transaction block, so the
        // stamp is stored in the same unit as the rows it describes.
        FamilyGuardDatabase.getInstance().runInTransaction(() -> {
            FamilyGuardDatabase.getInstance().getConfigDao().save(new ConfigStamp(config));

            CategoryLimitCacheDao categoryLimitCacheDao = FamilyGuardDatabase.getInstance()
                    .getCategoryLimitCacheDao();
            // Each table is cleared before the null check, so a config with no phone list leaves
            // the table empty rather than holding old rows; the sms and smsPhone blocks below
            // follow the same rule.
            categoryLimitCacheDao.clear();
            List<ConfigPhoneEntity> phones = config.phone;
            if (phones != null) {
                for (ConfigPhoneEntity phone: phones) {
                    PhoneConfig phoneEntity  = new PhoneConfig(phone);
                    categoryLimitCacheDao.insert(phoneEntity);
                }
            }

            UsingTimeStatsCacheDao usingTimeStatsCacheDao = FamilyGuardDatabase.getInstance()
                    .getUsingTimeStatsCacheDao();
            usingTimeStatsCacheDao.clear();
            List<ConfigSmsEntity> smsList = config.sms;
            if (smsList != null) {
                for (ConfigSmsEntity sms: smsList) {
                    SmsConfig smsEntity  = new SmsConfig(sms);
                    usingTimeStatsCacheDao.insert(smsEntity);
                }
            }

            PackageUsingTimeStatsCacheDao packageUsingTimeStatsCacheDao = FamilyGuardDatabase.getInstance()
                    .getPackageUsingTimeStatsCacheDao();
            packageUsingTimeStatsCacheDao.clear();
            List<ConfigSmsPhoneEntity> smsPhones = config.smsPhone;
            if (smsPhones != null) {
                for (ConfigSmsPhoneEntity smsPhone: smsPhones) {
                    SmsPhoneConfig smsPhoneEntity = new SmsPhoneConfig(smsPhone);
                    packageUsingTimeStatsCacheDao
                            .insert(smsPhoneEntity);
                }
            }
        });
    }

    @Override
    public Void run(Bundle input) {
        ConfigStamp configStamp = FamilyGuardDatabase
                .getInstance()
                .getConfigDao()
                .getLatest();
        if (configStamp != null) {
            Calendar calendar = Calendar.getInstance();
            int day1 = calendar.get(Calendar.DAY_OF_YEAR);
            // One Calendar is reused: day1 is read at the current time before setTimeInMillis
            // moves it to createTime. Only DAY_OF_YEAR is compared, so a stamp made at 08:00 and a
            // run at 23:00 on the same day give equal values and the run stops.
            calendar.setTimeInMillis(configStamp.createTime);
            int day2 = calendar.get(Calendar.DAY_OF_YEAR);
            // Only update once a day
            if (day1 == day2) {
                return null;
            }
        }

        // Zero is sent as the last-modified value when no stamp exists; blockingSingle makes run
        // wait on the calling thread and rethrow any request error.
        BaseEntity<ConfigEntity> configEntity = LimitApiService.getInstance()
                .getConfig(configStamp == null ? 0L : configStamp.lastModify.longValue())
                .blockingSingle();
        // A reply not flagged updated stores no new stamp, so the day check keeps using the old
        // createTime and a later run on the same day fetches again.
        if (configEntity.value != null && configEntity.value.updated) {
            saveConfig(configEntity.value);
        }
        return null;
    }
}
