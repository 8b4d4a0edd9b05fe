/*
 * Checks the Room database singleton against the DAO calls and raw SQL its callers use: schema
 * creation, soft deletes, observable emissions, migration to version 27, refusal of a broken file,
 * clearing, and caches read by other screens. Before each test the static instance field is
 * cleared by reflection, so getInstance builds a new database. After each test the database is
 * closed on the worker thread and the field is cleared again. All database work goes through bg
 * onto one worker thread. Errors therefore reach the test wrapped in ExecutionException, and the
 * migration tests depend on that.
 */
package com.meizu.familyguard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.ConfigStamp;
import com.meizu.familyguard.db.entity.Festival;
import com.meizu.familyguard.db.entity.FestivalEvent;
import com.meizu.familyguard.db.entity.PackageLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.db.entity.PhoneConfig;
import com.meizu.familyguard.db.entity.ValueTypePair;
import com.meizu.familyguard.db.entity.ContentRecord;
import com.meizu.familyguard.db.entity.FamilyMember;
import com.meizu.familyguard.db.entity.GeneralConfig;
import com.meizu.familyguard.db.entity.KeyValue;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.LocationGeoFenceNotifyUi;
import com.meizu.familyguard.db.entity.LocationGeoFenceWithRole;
import com.meizu.familyguard.db.entity.NamedRecord;
import com.meizu.familyguard.db.entity.RecordEntry;
import com.meizu.familyguard.db.entity.RecordWithTime;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.SwitchState;
import com.meizu.familyguard.db.entity.TimedSwitch;
import com.meizu.familyguard.db.entity.TimedValue;
import com.meizu.familyguard.db.entity.User;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// FamilyGuardApp (the manifest's application) is not needed to open the databases.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyGuardDatabaseTest {
    /**
     * With one thread, work submitted through bg runs one call at a time in submission order;
     * tearDown's shutdownNow ends it.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private FamilyGuardDatabase db;

    @Before
    public void setUp() throws Exception {
        // The holder gets the application before getInstance runs; any database a previous test
        // left in the static field is dropped first.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        resetInstance();
        db = FamilyGuardDatabase.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Closing through the executor puts it after every call already queued. Clearing the field
        // afterwards stops the next test from getting back a closed instance.
        bg(() -> {
            db.close();
            return null;
        });
        resetInstance();
        io.shutdownNow();
    }

    private static void resetInstance() throws Exception {
        // Relies on the private static field being named instance; if it is renamed,
        // getDeclaredField throws and every test fails in setUp.
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Room refuses queries on the main thread, which is the test thread here. */
    private <T> T bg(Callable<T> call) throws Exception {
        // Blocks for at most 60 s: a hung query ends in TimeoutException, and an exception thrown
        // inside the call comes back as an ExecutionException whose cause is that exception.
        return io.submit(call).get(60, TimeUnit.SECONDS);
    }

    private long count(String table, String where, Object... args) throws Exception {
        // The table name is pasted into the SQL inside backticks, and only the values are bound;
        // an empty where counts the whole table.
        return bg(() -> DaoSupport.number(db, "SELECT COUNT(*) FROM `" + table + "` " + where, args));
    }

    /**
     * Must run through bg. The user's phone is built from the role (role 1 gives "13800001"), and
     * the relation links to the user by its generated id, which is returned.
     */
    private long addRelation(long relationId, int role, String relationPhone) {
        User user = new User();
        user.role = role;
        user.phone = "1380000" + role;
        long userId = db.getUserDao().insertUser(user);
        Relation relation = new Relation();
        relation.recordId = relationId;
        relation.userId = userId;
        relation.phone = relationPhone;
        relation.type = 51;
        relation.watchDays = 3;
        db.getRelationDao().insertAll(Collections.singletonList(relation));
        return userId;
    }

    @Test
    public void createsTheFullSchemaAndReadsRelationsBackByTheirId() throws Exception {
        long userId = bg(() -> addRelation(7L, 1, "13911112222"));
        RelationUser user = bg(() -> db.getRelationDao().getRelationUser(7L));
        assertEquals(7L, user.id);
        assertEquals(userId, user.userId);
        assertTrue(user.isMaster);
        assertEquals(51, user.slaveRole);
        assertEquals("13911112222", user.relationPhone);
        assertEquals(1, bg(() -> db.getRelationDao().getRelationUsers().blockingGet()).size());
        assertEquals(1, bg(() -> db.getRelationDao().getRelationsByUserId(userId)).size());
        // The caller supplies the % wildcard, so the pattern matches any phone that ends in 2222,
        // such as 13911112222.
        assertEquals(user.id, bg(() -> db.getRelationDao().findByPhoneSuffix(userId, "%2222")).id);
        // a soft-deleted relation is gone from every read
        bg(() -> DaoSupport.update(db, "UPDATE `Relation` SET `isDeleted` = 1 WHERE `id` = ?", 7L));
        assertNull(bg(() -> db.getRelationDao().getRelationUser(7L)));
        assertNull(bg(() -> db.getRelationDao().findRelation(7L)));
    }

    @Test
    public void observedRelationsEmitAgainAfterAChange() throws Exception {
        // The whole exchange runs inside one bg call. Both loops poll a copy-on-write list that
        // the subscription appends to, and they share one 30 s deadline.
        List<List<RelationUser>> emissions = bg(() -> {
            java.util.concurrent.CopyOnWriteArrayList<List<RelationUser>> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            io.reactivex.disposables.Disposable d = db.getRelationDao().observeRelationUsers().subscribe(seen::add);
            long end = System.currentTimeMillis() + 30000;
            while (seen.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
            addRelation(9L, 0, "13500000000");
            while ((seen.size() < 2 || seen.get(seen.size() - 1).isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(10);
            d.dispose();
            return seen;
        });
        assertTrue(emissions.get(0).isEmpty());
        assertEquals(9L, emissions.get(emissions.size() - 1).get(0).id);
    }

    @Test
    public void accountsAreFoundByImeiAndPhoneWithinTheirTypes() throws Exception {
        bg(() -> {
            Account imei = new Account(3, 0);
            imei.imei = "860000000000001";
            db.getAccountDao().insert(imei);
            Account phone = new Account(2, 1);
            phone.phone = "13800000000";
            db.getAccountDao().insert(phone);
            return null;
        });
        // The same IMEI is found with one type group and not with the other, which shows the type
        // filter is part of the lookup.
        Account byImei = bg(() -> db.getAccountDao().findByImei("860000000000001", Account.GROUP_B_TYPES));
        assertNotNull(byImei);
        assertNull(bg(() -> db.getAccountDao().findByImei("860000000000001", Account.GROUP_A_TYPES)));
        Account master = bg(() -> db.getAccountDao().findMasterAccount());
        assertEquals("13800000000", master.phone);
        assertEquals(3, master.role);
        // Sets every account's status to -1; the phone lookup below reads that value back.
        bg(() -> db.getAccountDao().updateAllStatus(-1));
        assertEquals(-1, bg(() -> db.getAccountDao().findByPhone("13800000000", Account.GROUP_A_TYPES)).status);
        assertEquals(1, bg(() -> db.getAccountDao().queryAll().blockingGet()).size()); // the SIM/phone accounts only
    }

    @Test
    public void eachAccessorWritesTheTableItsCallersUse() throws Exception {
        bg(() -> {
            // The entity classes do not match the table names, so this checks by table name that
            // each accessor writes where its callers look.
            RelationBase event = new RelationBase();
            event.userId = 5;
            event.role = 8;
            db.getTimelineDao().insert(event);
            SwitchState state = new SwitchState();
            state.id = event.id;
            state.relationId = 5;
            db.getTimelineStateDao().insert(state);
            GeneralConfig config = new GeneralConfig();
            config.id = 5;
            config.name = "1:2;";
            db.getTimelineConfigDao().save(config);
            ContentRecord upload = new ContentRecord();
            upload.relationId = 5;
            upload.content = "x";
            db.getTimelineUploadDao().insert(upload);
            NamedRecord black = new NamedRecord();
            black.id = 5;
            black.name = "10086";
            db.getBlackListDao().insertAll(Collections.singletonList(black));
            FamilyMember pending = new FamilyMember();
            pending.recordId = 5;
            pending.userName = "10010";
            pending.status = 2;
            db.getBlackListUploadDao().insert(pending);
            db.getPermissionDao().insertOrUpdate(new TimedValue(5, 1));
            RecordEntry lasted = new RecordEntry();
            lasted.relationId = 5;
            lasted.fenceId = 31;
            lasted.roleType = 93;
            db.getLocationGeoFenceLastedStateDao().insertRecord(lasted);
            RecordWithTime fenceEvent = new RecordWithTime();
            fenceEvent.fenceId = 31;
            fenceEvent.relationId = 5;
            fenceEvent.event = 94;
            db.getLocationGeoFenceStateDao().insertEvent(fenceEvent);
            KeyValue imsi = new KeyValue();
            imsi.key = "460001234567890";
            imsi.value = "13700000000";
            db.getImsiPhoneDao().insert(imsi);
            return null;
        });
        // These eight tables are counted by their relationId column, TimelineConfig by its id, and
        // ImsiPhone, keyed by IMSI, as a whole table.
        for (String table : Arrays.asList("Timeline", "TimelineState", "TimelineUpload", "BlackList",
                "BlackListUpload", "Permission", "LocationGeoFenceLastedState", "LocationGeoFenceState")) {
            assertEquals(table, 1, count(table, "WHERE `relationId` = ?", 5));
        }
        assertEquals(1, count("TimelineConfig", "WHERE `id` = ?", 5));
        assertEquals(1, count("ImsiPhone", ""));
        // and reads back what it wrote
        assertEquals(1, (int) bg(() -> db.getTimelineDao().countByRelation(5)));
        assertEquals("1:2;", bg(() -> db.getTimelineConfigDao().findByRelation(5)).name);
        assertEquals("x", bg(() -> db.getTimelineUploadDao().getAll()).get(0).content);
        // The check needs both the relation and the number to match: relation 6 with the same
        // number is not blacklisted.
        assertTrue(bg(() -> db.getBlackListDao().isBlacklisted(5, "10086")));
        assertFalse(bg(() -> db.getBlackListDao().isBlacklisted(6, "10086")));
        assertEquals("10010", bg(() -> db.getBlackListUploadDao().findByUser(5)).get(0).userName);
        assertEquals(1, bg(() -> db.getPermissionDao().get(5)).kind);
        assertEquals(93, bg(() -> db.getLocationGeoFenceLastedStateDao().getRecord(5)).roleType);
        assertEquals("13700000000", bg(() -> db.getImsiPhoneDao().get("460001234567890")).value);
        // removals
        bg(() -> db.getBlackListUploadDao().deleteByStatus(5, 2));
        bg(() -> db.getLocationGeoFenceStateDao().deleteByFence(31));
        bg(() -> db.getTimelineUploadDao().delete(db.getTimelineUploadDao().getAll().get(0)));
        assertEquals(0, count("BlackListUpload", "") + count("LocationGeoFenceState", "") + count("TimelineUpload", ""));
    }

    @Test
    public void migratesAVersion19FileToTheFullSchemaKeepingItsRelations() throws Exception {
        bg(() -> {
            // Opening creates the file at the current schema, which is then reduced by hand to the
            // version-19 layout.
            SupportSQLiteDatabase file = db.getOpenHelper().getWritableDatabase();
            // turn the freshly created file back into what version 19 wrote
            file.execSQL("DROP TABLE `ImsiPhone`");
            file.execSQL("DROP TABLE `LocationGeoFenceLastedState`");
            file.execSQL("DROP TABLE `Relation`");
            // Version 19's Relation table lacks columns that later steps add; after migration
            // those columns read back with the values asserted below, appVersion 0 and
            // locationEnabled true.
            file.execSQL("CREATE TABLE IF NOT EXISTS `Relation` (`id` INTEGER, `userId` INTEGER NOT NULL, `lmodify` INTEGER NOT NULL, `postTime` INTEGER NOT NULL, `imsi` TEXT, `imei` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `watchDays` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `sDeviceType` INTEGER NOT NULL, `isTrack` INTEGER NOT NULL, `masterRoleType` INTEGER, `masterRoleName` TEXT, `slaveRoleName` TEXT, `isDeleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
            // Adds the user row that relation 42's userId points to, so the relation still joins
            // to it after migration.
            file.execSQL("INSERT INTO `User` (`id`,`role`,`serverCode`,`code`,`states`) VALUES (1, 0, 200, 200, 0)");
            file.execSQL("INSERT INTO `Relation` (`id`,`userId`,`lmodify`,`postTime`,`status`,`watchDays`,`type`,`mark`,`sDeviceType`,`isTrack`) VALUES (42, 1, 0, 0, 1, 10, 52, 0, 0, 1)");
            file.execSQL("DROP TABLE room_master_table");
            // The version is lowered and the file closed, so the next open finds 19 and runs every
            // step up to the current one.
            file.setVersion(19);
            db.close();
            return null;
        });
        // The field must be cleared; otherwise getInstance would hand back the database that was
        // just closed.
        resetInstance();
        db = FamilyGuardDatabase.getInstance();
        RelationUser kept = bg(() -> db.getRelationDao().getRelationUser(42));
        assertEquals(10, kept.watchDays);
        assertEquals(0, kept.appVersion);
        assertTrue(kept.locationEnabled);
        assertEquals(0, count("ImsiPhone", ""));
        // The migrated file must end at 27, the version a fresh file gets.
        assertEquals(27, (int) bg(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
    }

    @Test
    public void anIncompleteMigrationIsRefused() throws Exception {
        bg(() -> {
            SupportSQLiteDatabase file = db.getOpenHelper().getWritableDatabase();
            // version 26 without the ImsiPhone table that step 22→23 created
            file.execSQL("DROP TABLE `ImsiPhone`");
            // Marking the file as version 26 means only the 26→27 step runs, so the dropped table
            // is never rebuilt.
            file.setVersion(26);
            db.close();
            return null;
        });
        resetInstance();
        db = FamilyGuardDatabase.getInstance();
        try {
            // The open runs on the worker, so a refusal arrives as an ExecutionException whose
            // cause must name the missing table. If the file opens, the AssertionError is not
            // caught by that clause and the test fails.
            bg(() -> db.getOpenHelper().getWritableDatabase());
            throw new AssertionError("opened");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("ImsiPhone"));
        }
    }

    @Test
    public void clearAllTablesEmptiesTheData() throws Exception {
        bg(() -> addRelation(3L, 0, "1"));
        bg(() -> {
            db.clearAllTables();
            return null;
        });
        assertEquals(0, count("Relation", "") + count("User", ""));
        // clearAllTables empties the data tables, but Room's own table keeps its identity row;
        // moveToFirst confirms it is still there.
        Cursor c = bg(() -> db.query("SELECT identity_hash FROM room_master_table", null));
        assertTrue(c.moveToFirst());
        c.close();
    }

    @Test
    public void syncJobTablesReadBackThroughTheirAccessors() throws Exception {
        bg(() -> {
            // All of these writes commit together. Insert, clear, insert leaves one ConfigPhone
            // row, and the event is updated after insert, so the stored file must read back as
            // "act/40".
            db.runInTransaction(() -> {
                ConfigStamp stamp = new ConfigStamp();
                stamp.lastModify = 11L;
                stamp.createTime = 22L;
                db.getConfigDao().save(stamp);
                PhoneConfig phone = new PhoneConfig();
                phone.typeName = "fraud";
                db.getCategoryLimitCacheDao().insert(phone);
                db.getCategoryLimitCacheDao().clear();
                db.getCategoryLimitCacheDao().insert(phone);
                Festival festival = new Festival();
                festival.id = 4L;
                festival.webUrl = "http://localhost/f";
                db.getFestivalDao().insertOrUpdate(festival);
                FestivalEvent event = new FestivalEvent();
                event.id = 40L;
                event.festivalId = 4;
                db.getFestivalEventDao().insert(event);
                event.file = "act/40";
                db.getFestivalEventDao().update(event);
            });
            PackageLimitCache app = new PackageLimitCache();
            app.setPackageName("com.example.game");
            app.setRelationId(5);
            app.setWorkdayLimit(60_000L);
            db.getPackageLimitDao().insertAll(Collections.singletonList(app));
            PeriodLimitCache period = new PeriodLimitCache();
            period.setRelationId(5);
            db.getPeriodLimitCacheDao().insertAll(Collections.singletonList(period));
            return null;
        });
        assertEquals(22L, (long) bg(() -> db.getConfigDao().getLatest()).createTime);
        assertEquals(1, count("ConfigPhone", ""));
        assertEquals("http://localhost/f", bg(() -> db.getFestivalDao().getAll()).get(0).webUrl);
        assertEquals("act/40", bg(() -> db.getFestivalEventDao().getByFestivalId(4)).get(0).file);
        assertEquals(60_000L, bg(() -> db.getPackageLimitDao().queryLimits(0, 5).blockingGet()).get(0).getWorkdayLimit());
        assertEquals(1, bg(() -> db.getPeriodLimitCacheDao().getPeriodLimits(5)).size());
        bg(() -> {
            db.getPackageLimitDao().deleteByRelation(5);
            db.getPeriodLimitCacheDao().deleteByRelation(5);
            return null;
        });
        assertEquals(0, count("PackageLimitCache", "") + count("PeriodLimitCache", ""));
        // the usage caches the guardian's screens read
        bg(() -> DaoSupport.insert(db, "INSERT INTO `UsingTimeStatsCache` (`interval`,`startTime`,`updateTime`,`usingTime`,`relationId`) VALUES (0, 1, 1, 900, 5)"));
        bg(() -> DaoSupport.insert(db, "INSERT INTO `PickupTimeCache` (`relationId`,`pickupTimes`) VALUES (5, 12)"));
        assertEquals(900L, bg(() -> db.getUsingTimeStatsDao().queryUsingTimeStats(0, 5).blockingFirst()).get(0).getUsingTime());
        // Room computes LiveData off the main thread and only while it has an active observer,
        // then posts the value to the main looper, so the loop keeps idling that looper until the
        // value arrives or 30 s pass.
        LiveData<ValueTypePair> pickups = db.getPickupTimeCacheDao().observe(5);
        pickups.observeForever(v -> { });
        long end = System.currentTimeMillis() + 30000;
        while (pickups.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The pickupTimes value of 12 comes back in the pair's type field.
        assertEquals(12, pickups.getValue().type);
    }

    @Test
    public void geofencesCarryTheirLastStateAndTheGuardianSeesUnhandledEvents() throws Exception {
        bg(() -> {
            addRelation(8L, 1, "13600000000");
            LocationGeoFence fence = new LocationGeoFence();
            fence.serverId = 31;
            fence.relationId = 8;
            fence.name = "school";
            fence.enable = true;
            db.getLocationGeoFenceDao().insert(fence);
            TimedSwitch event = new TimedSwitch();
            event.id = 8;
            // Stored as the notify DAO reads it: the row comes back with fenceId 31 and id 8, and
            // fenceName is filled from fence 31.
            event.relationId = 31;
            event.type = 94;
            db.getGeoFenceNotifyDao().insert(event);
            return null;
        });
        LocationGeoFenceWithRole noState = bg(() -> db.getLocationGeoFenceDao().getFence(8, 31).blockingGet());
        // With no state event stored yet, the fence's role is null.
        assertNull(noState.role);
        bg(() -> {
            RecordWithTime in = new RecordWithTime();
            in.fenceId = 31;
            in.relationId = 8;
            in.event = 93;
            db.getLocationGeoFenceStateDao().insertEvent(in);
            return null;
        });
        // After event 93 is stored for fence 31 and relation 8, that value appears as the fence's
        // role.
        assertEquals(93, (int) bg(() -> db.getLocationGeoFenceDao().observeFencesWithRole(8).blockingFirst()).get(0).role);
        assertEquals("school", bg(() -> db.getLocationGeoFenceDao().observeFences(8).blockingFirst()).get(0).name);
        LocationGeoFenceNotifyUi notice = bg(() -> db.getGeoFenceNotifyDao().observeAll().blockingFirst()).get(0);
        assertEquals(31, notice.fenceId);
        assertEquals("school", notice.fenceName);
        assertEquals(8L, notice.id);
        assertFalse(notice.entered);
        // Before reset the notice's entered is false; resetting fence 31 turns it true.
        bg(() -> db.getGeoFenceNotifyDao().reset(Collections.singletonList(31L)));
        assertTrue(bg(() -> db.getGeoFenceNotifyDao().observeAll().blockingFirst()).get(0).entered);
    }

    @Test
    public void theTimelineListsVisibleEventsWithTheirFlags() throws Exception {
        List<RelationFlags> page = bg(() -> {
            for (String number : new String[]{"10086", "10010", "95555"}) {
                RelationBase event = new RelationBase();
                event.userId = 6;
                event.role = 8;
                event.phone = number;
                // lastModify sorts the events: 95555 is the newest, then 10086, then 10010.
                event.lastModify = Long.parseLong(number);
                db.getTimelineDao().insert(event);
                SwitchState state = new SwitchState();
                state.id = event.id;
                state.relationId = 6;
                db.getTimelineStateDao().insert(state);
            }
            NamedRecord black = new NamedRecord();
            black.id = 6;
            black.name = "10010";
            db.getBlackListDao().insert(black);
            // countByRelation(6) returns 3, and in this fresh table that is the id of the third
            // event (95555), so deleting that state row drops it from the page.
            db.getTimelineStateDao().delete(db.getTimelineDao().countByRelation(6));
            // The cast lets the test call loadRange directly on the worker and read up to the
            // first ten rows without a pager.
            return ((androidx.room.paging.LimitOffsetDataSource<RelationFlags>) db.getTimelineDao()
                    .loadMasterItems(6, new int[]{8}).create()).loadRange(0, 10);
        });
        assertEquals(2, page.size());
        // newest first; the third event was deleted
        assertEquals("10086", page.get(0).phone);
        // The two rows differ in enabled: only 10010, the number put on the blacklist above, reads
        // true.
        assertFalse(page.get(0).enabled);
        assertTrue(page.get(0).notify);
        assertEquals("10010", page.get(1).phone);
        assertTrue(page.get(1).enabled);
        // For the child listing only the data source type is checked; its rows are not read.
        assertTrue(bg(() -> db.getTimelineDao().loadChildItems(6, new int[]{5}).create() instanceof androidx.paging.PositionalDataSource));
    }
}
