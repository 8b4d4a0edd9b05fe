/*
 * Copies an input stream to an output stream through an 8 KiB buffer until end of stream, and
 * reads a whole stream into a byte array on top of that copy. Neither method closes the streams it
 * is given.
 */
package com.meizu.familyguard.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static int copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8*1024];
        int result = 0;
        int readCount = 0;
        while ((readCount = in.read(buf)) != -1){
            out.write(buf, 0, readCount);
            // The running total becomes the return value, the number of bytes copied.
            result += readCount;
        }

        return result;
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(in, baos);
        return baos.toByteArray();
    }

}
