/*
 * Keeps serialized payloads in memory under increasing ids, with a list recording insertion order
 * and a map holding the bytes. getBatch reads up to capacity of the oldest entries without
 * removing them, so entries stay until removePayload drops them.
 */
package com.meizu.flyme.policy.sdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MemoryPayloadStore implements PayloadStore {
    private final int capacity;
    private final AtomicLong idCounter = new AtomicLong(0);
    private final List<Long> idList = new CopyOnWriteArrayList<>();
    private final Map<Long, byte[]> payloadMap = new ConcurrentHashMap<>();

    @Override
    public boolean isOpen() {
        return true;
    }

    public MemoryPayloadStore(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public long size() {
        return (long) this.idList.size();
    }

    @Override
    public boolean removePayload(long uploadId) {
        // The && stops early, so the map is touched only when the id was in the list; an unknown
        // id returns false.
        return this.idList.remove(Long.valueOf(uploadId)) && this.payloadMap.remove(Long.valueOf(uploadId)) != null;
    }

    @Override
    public PayloadBatch getBatch() {
        LinkedList<Long> keys = new LinkedList<>();
        ArrayList<Payload> payloadList = new ArrayList<>();
        List<Long> ids = new ArrayList<>(this.idList);
        int size = ids.size();
        // Example: capacity 2 with ids 0, 1, 2 stored yields ids 0 and 1; the list was copied
        // first so concurrent adds cannot shift these indexes.
        if (size > this.capacity) {
            size = this.capacity;
        }
        for (int i = 0; i < size; i++) {
            Long key = ids.get(i);
            if (key != null) {
                PayloadMap p = new PayloadMap();
                p.addMap((Map) PayloadUtils.deserialize(this.payloadMap.get(key)));
                Logger2.log("MemoryStore", " current key " + key + " payload " + p);
                keys.add(key);
                payloadList.add(p);
            }
        }
        return new PayloadBatch(payloadList, keys);
    }

    @Override
    public void addPayload(Payload payload) {
        addPayloadWithId(payload);
    }

    public long addPayloadWithId(Payload payload) {
        byte[] data = PayloadUtils.serialize(payload.getMap());
        long index = this.idCounter.getAndIncrement();
        // The bytes enter the map before the id joins the list, so a reader that sees the id finds
        // its data.
        this.payloadMap.put(Long.valueOf(index), data);
        this.idList.add(Long.valueOf(index));
        return index;
    }
}
