/*
 * Keeps the locally stored festival in step with the single festival the server returns: run
 * fetches it with a blocking call and hands it to syncEntity. syncEntity first soft-deletes every
 * stored festival whose id differs from the server one, then either updates the matching stored
 * festival or inserts a new one. Each festival owns up to two activities, one per type, and their
 * zip packages are unpacked under the app's files directory in "act". All downloads finish before
 * any database write, and the writes for one festival happen in one transaction. Removal marks
 * rows and deletes the unpacked directories rather than deleting rows.
 */
package com.meizu.familyguard.task;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Festival;
import com.meizu.familyguard.db.entity.FestivalEvent;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.FestivalEntity;
import com.meizu.familyguard.net.entity.FestivalEventEntity;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.flyme.activeview.utils.FileUtil;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.FamilyGuardException;
import com.meizu.flyme.policy.sdk.HttpClientProvider;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FestivalTask implements TaskRunnable<Void> {
    private static final String TAG = "FestivalTask";

    @Override
    public Void run(Bundle extras) {
        // blockingFirst holds the calling thread until the first emission arrives, and an error
        // from the call is rethrown here, so run fails as a whole.
        BaseEntity entity = (BaseEntity) LimitApiService.getInstance().getFestival().blockingFirst();
        syncEntity((FestivalEntity) entity.value);

        return null;
    }


    /**
     * serviceUpdateTime keeps the server's version stamp, which updateEvent compares; updateTime
     * is the local write time.
     */
    private Festival fillEventFields(final Festival event, FestivalEntity value, long updateTime) {
        event.id = value.id;
        event.start = value.start;
        event.end = value.end;
        event.webUrl = value.webUrl;
        event.serviceUpdateTime = value.updateTime;
        event.updateTime = updateTime;
        return event;
    }

    /**
     * createTime is set equal to updateTime here, so an item whose createTime still equals the
     * sync time later on was newly added in that sync (see updateEvent).
     */
    private FestivalEvent fillItemFields(final FestivalEvent item, FestivalEventEntity value, long updateTime) {
        item.id = value.id;
        item.type = value.type;
        item.interval = value.interval;
        item.url = value.url;
        item.width = TextSizeUtil.convertSize(value.width);
        item.height = TextSizeUtil.convertSize(value.height);
        item.position = value.position;
        item.left = TextSizeUtil.convertSize(value.left);
        item.right = TextSizeUtil.convertSize(value.right);
        item.top = TextSizeUtil.convertSize(value.top);
        item.bottom = TextSizeUtil.convertSize(value.bottom);
        item.extra = value.extra;
        item.updateTime = item.createTime = updateTime;
        return item;
    }

    /**
     * Keys the valid activities by type. Only types 1 and 2 with a non-empty url pass, and the
     * first activity of each type wins, so the map holds at most two entries. Example: activities
     * [type 1 id 5, type 1 id 6, type 3 id 7] give {1: id 5}; id 6 is logged as a duplicate and id
     * 7 as a bad type. A null or empty list gives an empty map.
     */
    private Map<Integer, FestivalEvent> buildActivityMap(FestivalEntity event, long updateTime) {
        Map<Integer, FestivalEvent> result = new HashMap<>(2);
        if (event.activities == null || event.activities.size() == 0) return result;
        for (FestivalEventEntity value : event.activities) {
            if (value.type != 1 && value.type != 2) {
                AppLog.debug(TAG, "activity type error: " + value.id);
                continue;
            }
            if (TextUtils.isEmpty(value.url)) {
                AppLog.debug(TAG, "activity url is null: " + value.id);
                continue;
            }
            FestivalEvent item = fillItemFields(new FestivalEvent(), value, updateTime);
            item.festivalId = event.id;
            // New items become active at the festival's start; updateEvent overwrites this with
            // the stored activeTime for items kept from before.
            item.activeTime = event.start;

            if (result.containsKey(item.type)) {
                AppLog.debug(TAG, "activity appear multiple times: " + value.id);
            } else {
                result.put(item.type, item);
            }
        }
        return result;
    }

    /**
     * Soft-deletes a festival: sets its delete flag, deletes each item's unpacked directory,
     * clears item.file and saves each changed item, then saves the festival. trans chooses whether
     * these writes get their own transaction; callers already inside one pass false. Returns false
     * only for a null event, which lets callers skip notifyChanged.
     */
    private boolean removeEvent(Festival event, long updateTime, boolean trans) {
        if (event == null) return false;
        event.updateTime = updateTime;
        event.delete = true;
        AppLog.debug(TAG, "remove event: " + event.id);

        Runnable action = () -> {
            List<FestivalEvent> items = FamilyGuardDatabase.getInstance().getFestivalEventDao().getByFestivalId(event.id);
            if (items != null) {
                for (FestivalEvent item : items) {
                    if (!TextUtils.isEmpty(item.file)) {
                        AppLog.debug(TAG, "remove act: " + item.file);
                        FileUtil.deleteDirectory(item.file);
                        item.file = null;
                        item.updateTime = updateTime;
                        FamilyGuardDatabase.getInstance().getFestivalEventDao().update(item);
                    }
                }
            }
            FamilyGuardDatabase.getInstance().getFestivalDao().update(event);
        };

        if (trans) {
            FamilyGuardDatabase.getInstance().runInTransaction(action);
        } else {
            action.run();
        }

        return true;
    }

    /**
     * Removes all given festivals inside one transaction, calling removeEvent with trans false
     * through removeEventsNow so the writes are not wrapped twice. Returns false for a null or
     * empty list.
     */
    private boolean removeEvents(List<Festival> events, long updateTime) {
        if (events == null || events.size() == 0) return false;

        FamilyGuardDatabase.getInstance().runInTransaction(() -> FestivalTask.this.removeEventsNow(events, updateTime));

        return true;
    }

    private void logEventChange(Festival oldEvent, Festival newEvent) {
        AppLog.debug(TAG, "old event: " + oldEvent);
        AppLog.debug(TAG, "new event: " + newEvent);
    }

    private void logItemChange(FestivalEvent oldItem, FestivalEvent newActivity) {
        AppLog.debug(TAG, "old item: " + oldItem);
        AppLog.debug(TAG, "new item: " + newActivity);
    }

    /**
     * Fetches the zip at url, unpacks it into files/act under a temporary path from FileUtil, then
     * moves it to act/<eventId>_<name>, where name is the url's last path segment without its
     * extension. Example: event 12 and ".../spring.zip" give ".../act/12_spring". Any directory
     * already at that path is deleted first, so a re-download replaces it. A non-2xx response
     * throws FamilyGuardException carrying the HTTP code.
     */
    private String downloadActivity(long eventId, String url) throws Exception {
        OkHttpClient client = HttpClientProvider.getClient();
        Request request = new Request.Builder().url(url).get().build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new FamilyGuardException(response.code(), response.message());
            }

            File activitiesDir = new File(AppContextHolder.getContext().getFilesDir().getPath() + "/act");
            String tempFile;
            try (InputStream is = response.body().byteStream()) {
                tempFile = FileUtil.unZipFromInputStream(is, activitiesDir.getPath(), true);
            }

            // The url is decoded before parsing, so encoded segments are checked below by their
            // decoded value.
            Uri uri = Uri.parse(Uri.decode(url));
            String fileName = uri.getLastPathSegment();
            int i = fileName.lastIndexOf('.');
            if (i != -1) fileName = fileName.substring(0, i);
            File target = new File(activitiesDir, eventId + "_" + fileName);
            // A name whose segments resolve outside act fails here; the unpacked temp directory is
            // deleted before throwing so nothing is left behind.
            if (!isInsideDirectory(activitiesDir, target)) {
                FileUtil.deleteDirectory(tempFile);
                throw new IOException("invalid activity file name: " + fileName);
            }
            fileName = target.getPath();
            FileUtil.deleteDirectory(fileName);
            FileUtil.renameFile(tempFile, fileName);

            return fileName;
        }
    }

    /**
     * Both paths are canonicalized, so ".." and symlinks are resolved first. The appended
     * separator makes a sibling such as "act2/x" fail against "act/", and also rejects the
     * directory itself.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * An item that already has a file counts as present without checking the disk. On any download
     * error its file stays empty and false is returned, which makes callers abandon the whole
     * insert or update.
     */
    private boolean ensureActivity(long eventId, FestivalEvent item) {
        if (!TextUtils.isEmpty(item.file)) return true;
        try {
            AppLog.debug(TAG, "download act: " + item.url);
            item.file = downloadActivity(eventId, item.url);
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "download act fail");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stops at the first failed download; items before it keep the paths they already received.
     */
    private boolean ensureAllActivities(long eventId, List<FestivalEvent> items) {
        for (FestivalEvent item : items) {
            if (!ensureActivity(eventId, item)) return false;
        }
        return true;
    }

    /**
     * 往数据库中插入新的event和item
     *
     * @param event 服务器数据
     */
    private void insertEvent(FestivalEntity event) {
        // A festival needs a web url and at least one valid activity to be stored; otherwise
        // nothing is written.
        if (TextUtils.isEmpty(event.webUrl)) {
            AppLog.debug(TAG, "find event from server but web url is null: " + event.id);
            return;
        }

        long updateTime = System.currentTimeMillis();
        Map<Integer, FestivalEvent> items = buildActivityMap(event, updateTime);
        int itemCount = items.size();
        if (itemCount == 0) {
            AppLog.debug(TAG, "find event from server but has no activity: " + event.id);
            return;
        }
        AppLog.debug(TAG, "find event from server: " + event.id);

        List<FestivalEvent> activities = new ArrayList<>(items.values());
        // Every package is downloaded before the transaction, so a failed download leaves the
        // database untouched and the next sync tries again.
        if (!ensureAllActivities(event.id, activities)) return;

        Festival newEvent = fillEventFields(new Festival(), event, updateTime);
        newEvent.createTime = updateTime;

        FamilyGuardDatabase.getInstance().runInTransaction(() -> {
            FamilyGuardDatabase.getInstance().getFestivalDao().insertOrUpdate(newEvent);
            for (FestivalEvent item : activities) {
                FamilyGuardDatabase.getInstance().getFestivalEventDao().insert(item);
            }
        });

        notifyChanged();
    }

    private void removeEventsNow(List<Festival> events, long updateTime) {
        for (Festival event : events) {
            removeEvent(event, updateTime, false);
        }
    }

    private void notifyChanged() {
        AppLog.debug(TAG, "notify changed");
    }

    /**
     * entity may be null when the server has no festival; findExistingEvent then removes every
     * stored one.
     */
    private void syncEntity(FestivalEntity entity) {
        List<Festival> oldEvents = FamilyGuardDatabase.getInstance().getFestivalDao().getAll();
        Festival oldEvent = findExistingEvent(oldEvents, entity);

        if (oldEvent != null) { //本地数据库中已有该节日数据，更新节日数据
            updateEvent(oldEvent, entity);
        } else if (entity != null && entity.id != null) {
            insertEvent(entity);
        } else {
            AppLog.debug(TAG, "server has no event");
        }
    }

    /**
     * Matches the server festival against stored ones by id and removes the match from oldEvents,
     * the list read from the DAO, so removeEvents soft-deletes only the others. Example: stored
     * ids [3, 7] and server id 7 return 7 and remove 3. Returns null when nothing is stored, when
     * the server sent no id (after removing all stored festivals), or when no stored id matches.
     */
    private Festival findExistingEvent(List<Festival> oldEvents, FestivalEntity entity) {
        long updateTime = System.currentTimeMillis();
        if (oldEvents == null || oldEvents.size() == 0) return null;

        if (entity == null || entity.id == null) {
            if (removeEvents(oldEvents, updateTime)) notifyChanged();
            return null;
        }

        Festival findOldEvent = null;
        for (Iterator<Festival> it = oldEvents.iterator(); it.hasNext(); ) {
            Festival oldEvent = it.next();
            if (oldEvent.id.equals(entity.id)) {
                findOldEvent = oldEvent;
                it.remove();
                break;
            }
        }
        if (removeEvents(oldEvents, updateTime)) notifyChanged();
        return findOldEvent;
    }

    /**
     * Replaces a stored festival with the server's newer version. An equal serviceUpdateTime means
     * nothing changed; a missing web url or no valid activity removes the stored festival.
     * Otherwise old items are matched to new ones by type: an old item whose type is gone or whose
     * id changed is dropped, while a kept item reuses its unpacked directory when its url is
     * unchanged and keeps its activeTime and createTime.
     */
    private void updateEvent(Festival oldEvent, FestivalEntity newEvent) {
        long updateTime = System.currentTimeMillis();

        if (oldEvent.serviceUpdateTime == newEvent.updateTime) {
            AppLog.debug(TAG, "find the same event, nothing changed: " + newEvent.id);
            return;
        }

        if (TextUtils.isEmpty(newEvent.webUrl)) {
            AppLog.debug(TAG, "find the same event, but web url is null: " + newEvent.id);
            if (removeEvent(oldEvent, updateTime, true)) notifyChanged();
            return;
        }

        Map<Integer, FestivalEvent> activities = buildActivityMap(newEvent, updateTime);
        int activityCount = activities.size();
        if (activityCount == 0) {
            AppLog.debug(TAG, "find the same event, but has no activity: " + newEvent.id);
            if (removeEvent(oldEvent, updateTime, true)) notifyChanged();
            return;
        }
        AppLog.debug(TAG, "find the same event: " + newEvent.id);

        List<FestivalEvent> oldItems = FamilyGuardDatabase.getInstance().getFestivalEventDao().getByFestivalId(oldEvent.id);
        List<FestivalEvent> deleteItems = new ArrayList<>(1);
        // Collects every package path the new items use, so dropping an old item does not delete a
        // directory a new item shares. Example: old type 1 id 5 at act/12_spring is replaced by id
        // 9 with the same url; id 9 downloads to the same act/12_spring, that path lands here, and
        // the old item's directory is left in place.
        Set<String> oldActivityFiles = new HashSet<>();
        //保留相同的item，删除没有的item
        for (FestivalEvent oldItem : oldItems) {
            FestivalEvent newItem = activities.get(oldItem.type);
            if (newItem == null || !Objects.equals(newItem.id, oldItem.id)) {
                deleteItems.add(oldItem);
            } else {
                if (newItem.url.equals(oldItem.url) && !TextUtils.isEmpty(oldItem.file)) {
                    newItem.file = oldItem.file;
                } else {
                    // A failed download aborts the whole update before anything is written.
                    if (!ensureActivity(oldEvent.id, newItem)) return;
                }
                oldActivityFiles.add(newItem.file);
                newItem.activeTime = oldItem.activeTime;
                newItem.createTime = oldItem.createTime;
                logItemChange(oldItem, newItem);
            }
        }

        List<FestivalEvent> newItems = new ArrayList<>(activities.values());
        // Downloads packages for the items the loop above did not match, i.e. the newly added
        // ones.
        if (!ensureAllActivities(oldEvent.id, newItems)) return;
        for (FestivalEvent item : newItems) {
            oldActivityFiles.add(item.file);
        }

        Festival event = fillEventFields(new Festival(), newEvent, updateTime);
        event.createTime = oldEvent.createTime; //旧值不变
        logEventChange(oldEvent, event);

        FamilyGuardDatabase.getInstance().runInTransaction(() -> {
            FamilyGuardDatabase.getInstance().getFestivalDao().insertOrUpdate(event);
            for (FestivalEvent item : newItems) {
                // Only items added in this sync still have createTime equal to updateTime, since
                // kept items took the old createTime above.
                if (item.createTime == updateTime) {
                    AppLog.debug(TAG, "insert item: " + item);
                }
                FamilyGuardDatabase.getInstance().getFestivalEventDao().insert(item);
            }
            // Dropped items keep their rows; only their file is cleared and their updateTime set.
            for (FestivalEvent item : deleteItems) {
                if (!TextUtils.isEmpty(item.file)) {
                    AppLog.debug(TAG, "remove item: " + item);
                    if (!oldActivityFiles.contains(item.file))
                        FileUtil.deleteDirectory(item.file);
                    item.file = null;
                    item.updateTime = updateTime;
                    FamilyGuardDatabase.getInstance().getFestivalEventDao().update(item);
                }
            }
        });

        notifyChanged();
    }
}
