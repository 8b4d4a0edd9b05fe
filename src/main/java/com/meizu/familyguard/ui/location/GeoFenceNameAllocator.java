/*
 * Tracks which of the five fence serial slots (1 to 5) a list of fences already uses and picks the
 * lowest free one. It also maps a slot number to its localized label. Callers run refresh with the
 * current fences, then check hasNextIndex before reading getNextIndex.
 */
package com.meizu.familyguard.ui.location;

import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GeoFenceNameAllocator {
    private Set<Integer> usedIndexes = new HashSet<>(5);
    /**
     * -1 means no free slot was found, or refresh has not run yet.
     */
    private int nextIndex = -1;

    /**
     * Returns null for any number outside 1 to 5, so callers must pass a real slot.
     */
    static String getIndexName(int serialNumber) {
        switch (serialNumber) {
            case 1:
                return AppContextHolder.getContext().getString(R.string.fg_common_1);
            case 2:
                return AppContextHolder.getContext().getString(R.string.fg_common_2);
            case 3:
                return AppContextHolder.getContext().getString(R.string.fg_common_3);
            case 4:
                return AppContextHolder.getContext().getString(R.string.fg_common_4);
            case 5:
                return AppContextHolder.getContext().getString(R.string.fg_common_5);
            default:
                return null;
        }
    }

    int getNextIndex() {
        return nextIndex;
    }

    boolean hasNextIndex() {
        return nextIndex > 0 && nextIndex <= 5;
    }

    void refresh(List<LocationGeoFence> fences) {
        usedIndexes.clear();
        nextIndex = -1;

        if (fences != null) {
            for (LocationGeoFence fence : fences) {
                usedIndexes.add(fence.serialNumber);
            }
        }

        // The ascending scan makes the lowest gap win. For example, serials 1, 2 and 4 give
        // nextIndex 3, and all five taken leaves it at -1.
        for (int i = 1; i <= 5; i++) {
            if (!usedIndexes.contains(i)) {
                nextIndex = i;
                break;
            }
        }
    }
}
