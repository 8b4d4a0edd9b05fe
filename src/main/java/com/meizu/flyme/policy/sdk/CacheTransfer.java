/*
 * Moves entries between a directory-backed cache object of type mp and an upload request.
 * writeEntry encodes one byte array with request.encoder and stores it under a key, unless a file
 * named key plus ".0" already exists in the directory. uploadPending collects stored entries up to
 * the policy's upload limit through readEntries, sends them through CryptoHelper.process wrapped
 * in an EncryptedPayload, and reads the reply as JSON. On code 1 it reports the size to the policy
 * and removes what was sent. The policy's uploading flag is set before any file work, and every
 * failure path returns -1.
 */
package com.meizu.flyme.policy.sdk;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class CacheTransfer {
    /**
     * Returns the number of bytes uploaded, or -1 when uploading is not allowed, nothing was
     * collected, the reply lacks code 1, or any step throws.
     */
    public static int uploadPending(CacheRequest request) {
        mp cache = null;
        try {
            if (!request.policy.canUpload()) {
                return -1;
            }
            request.policy.setUploading(true);
            // readEntries fills keys with only the entries actually included in data, so later
            // removal touches nothing that was not sent.
            cache = mp.q(new File(request.dirPath), request.cacheSize);
            List<String> keys = new ArrayList<>();
            byte[] data = readEntries(cache, request, keys);
            if (data == null || data.length == 0) {
                if (cache == null) {
                    return -1;
                }
                try {
                    cache.close();
                    return -1;
                } catch (Throwable th) {
                    th.printStackTrace();
                    return -1;
                }
            }
            EncryptedPayload payload = new EncryptedPayload(data, request.target);
            boolean uploadSuccess = false;
            CryptoHelper.getInstance();
            // The reply bytes are decoded with the platform default charset and must parse as a
            // JSON object; a parse failure lands in the outer catch and yields -1.
            JSONObject encrypted = new JSONObject(new String(CryptoHelper.process(payload).data));
            // Entries are removed only when the answer carries code 1.
            if (encrypted.has("code")) {
                if (encrypted.getInt("code") == 1) {
                    uploadSuccess = true;
                    if (request.policy != null) {
                        request.policy.onUploaded(data.length);
                    }
                    // With a finite limit, only the keys collected in this pass are removed, and
                    // deleteEntries then closes the cache. With Integer.MAX_VALUE, readEntries can
                    // never stop early because an int total cannot exceed it, and r0 is called on
                    // the cache instead of removing key by key.
                    if (request.policy.getUploadLimit() < Integer.MAX_VALUE) {
                        deleteEntries(cache, keys);
                    } else {
                        try {
                            cache.r0();
                        } catch (Throwable x) {
                            ErrorReporter.report(x, "ofm", "dlo");
                        }
                    }
                }
            }
            if (!uploadSuccess) {
                if (cache == null) {
                    return -1;
                }
                try {
                    cache.close();
                    return -1;
                } catch (Throwable th2) {
                    th2.printStackTrace();
                    return -1;
                }
            }
            // The size returned is the collected byte count before encryption.
            return data.length;
        } catch (Throwable th222) {
            try {
                ErrorReporter.report(th222, "leg", "uts");
            } finally {
                if (cache != null) {
                    try {
                        cache.close();
                    } catch (Throwable th2222) {
                        th2222.printStackTrace();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A failure on any key stops the loop and skips close(); the error is reported instead.
     */
    private static void deleteEntries(mp cache, List<String> keys) {
        if (cache != null) {
            try {
                for (String key : keys) {
                    cache.t0(key);
                }
                cache.close();
            } catch (Throwable x) {
                ErrorReporter.report(x, "ofm", "dlo");
            }
        }
    }

    /**
     * Does nothing when the key already has a .0 file, so a repeated key keeps its first data.
     * Otherwise it creates the directory if needed, writes request.encoder's output through the
     * editor from g0, then calls c() on the editor and k0() on the cache. The stream and the cache
     * are closed in finally even when encoding or writing throws, and the exception still reaches
     * the caller.
     */
    public static void writeEntry(String key, byte[] data, CacheRequest request) throws IOException, CertificateException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
        OutputStream outputStream = null;
        mp cache = null;
        try {
            if (!entryExists(request.dirPath, key)) {
                File root = new File(request.dirPath);
                if (!root.exists()) {
                    root.mkdirs();
                }
                cache = mp.q(root, request.cacheSize);
                cache.M(request.maxFileSize);
                byte[] writeData = request.encoder.encode(data);
                mp.d editor = cache.g0(key);
                outputStream = editor.b();
                outputStream.write(writeData);
                editor.c();
                cache.k0();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable th22) {
                    th22.printStackTrace();
                }
            }
            if (cache != null) {
                try {
                    cache.close();
                } catch (Throwable th222) {
                    th222.printStackTrace();
                }
            }
        }
    }

    /**
     * Depends on entries being stored as files named key.0 directly in the root directory; an
     * exception is reported and treated as not present.
     */
    private static boolean entryExists(String root, String key) {
        try {
            return new File(root, key + ".0").exists();
        } catch (Throwable th) {
            ErrorReporter.report(th, "leg", "fet");
            return false;
        }
    }

    /**
     * Walks the cache directory in root.list() order, reads each key.0 entry and appends it to
     * request.collector until the running total passes the upload limit. With a limit of 100 and
     * entries of 60 and 50 bytes, the second read makes the total 110, so only the first key is
     * kept. Returns null when nothing was read, and an empty array when the directory is missing
     * or reading fails.
     */
    private static byte[] readEntries(mp cache, CacheRequest request, List<String> keys) {
        int byteCount = 0;
        try {
            File root = cache.A();
            if (root == null || !root.exists()) {
                return new byte[0];
            }
            for (String name : root.list()) {
                if (name.contains(".0")) {
                    // Takes the text before the first dot as the key, so "abc.0" gives "abc".
                    String key = name.split("\\.")[0];
                    byte[] data = CacheFileReader.readEntry(cache, key);
                    // The entry that pushes the total over the limit is counted but neither added
                    // to keys nor appended, so it stays in the cache for a later pass.
                    byteCount += data.length;
                    if (byteCount > request.policy.getUploadLimit()) {
                        break;
                    }
                    keys.add(key);
                    request.collector.append(data);
                }
            }
            if (byteCount <= 0) {
                return null;
            }
            return request.collector.toByteArray();
        } catch (Throwable th) {
            ErrorReporter.report(th, "leg", "gCo");
            return new byte[0];
        }
    }
}
