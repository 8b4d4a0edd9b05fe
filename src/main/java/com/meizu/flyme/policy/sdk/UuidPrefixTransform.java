/*
 * Prefixes a payload with the local time and a random UUID, as "yyyyMMdd HHmmss <uuid> ", followed
 * by the original bytes. If the prefix is not the expected length, it returns an empty array
 * instead.
 */
package com.meizu.flyme.policy.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public final class UuidPrefixTransform extends PayloadProcessor {

    public UuidPrefixTransform(PayloadProcessor next) {
        super(next);
    }

    @Override
    protected final byte[] process(byte[] newData) {
        int dataLength = newData.length;

        StringBuffer strBuf = new StringBuffer();
        String timeFormat = "yyyyMMdd HHmmss";
        // Formatted in the default time zone and locale.
        strBuf.append(new SimpleDateFormat(timeFormat).format(new Date()));
        strBuf.append(' ');

        String uuidStr = UUID.randomUUID().toString();
        strBuf.append(uuidStr);
        strBuf.append(' ');
        // The expected prefix length is 53. The date takes 15 characters, then a space, 36 for the
        // UUID and a final space: 15 + 1 + 36 + 1 = 53.
        if (strBuf.length() != 32 + 8 + 1 + 1 + 1 + 1 + 8 + 1) {
            return new byte[0];
        } else {
            byte[] uuidBuf = ByteUtils.toBytes(strBuf.toString());
            // The new buffer holds the prefix bytes followed by every byte of the input.
            byte[] buf = new byte[uuidBuf.length + dataLength];
            System.arraycopy(uuidBuf, 0, buf, 0, uuidBuf.length);
            System.arraycopy(newData, 0, buf, uuidBuf.length, dataLength);
            return buf;
        }
    }
}
