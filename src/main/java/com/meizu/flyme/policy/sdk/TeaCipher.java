/*
 * Encrypts a byte array. Data is padded to a multiple of 4 bytes, packed into little-endian ints,
 * mixed in place by teaRounds, and unpacked back into bytes. The key goes through the same packing
 * and is padded with zero ints up to four. Only encryption is provided.
 */
package com.meizu.flyme.policy.sdk;

// Cryptographic cipher helpers

public final class TeaCipher {
    private static int blockSize = 4;
    public static byte[] encrypt(byte[] raw_data, byte[] key) {
        // An empty input is returned as the same array.
        if (raw_data.length == 0) {
            return raw_data;
        }
        // At least one padding byte is always added, each holding the padding count. A length of 5
        // gives 3 bytes of value 3 and a total of 8; a length of 8 gives 4 bytes of value 4 and a
        // total of 12.
        int block_padding = blockSize - raw_data.length % blockSize;
        int total_bytes = (raw_data.length / blockSize + 1) * blockSize;

        byte padded_data[] = new byte[total_bytes];
        System.arraycopy(raw_data, 0, padded_data, 0, raw_data.length);
        int index = raw_data.length;
        for (; index < total_bytes; ++index) {
            padded_data[index] = (byte)block_padding;
        }

        int[] data_32bit = TeaCipher.bytesToInts(padded_data);
        int[] key_32bit = TeaCipher.bytesToInts(key);
        int[] encrypted_data = TeaCipher.teaRounds(data_32bit, key_32bit);
        return TeaCipher.intsToBytes(encrypted_data);
    }

    private static byte[] intsToBytes(int[] src) {
        // Byte i takes bits 8*(i%4) of int i/4. For example, int 0x04030201 gives the bytes 01 02
        // 03 04.
        byte[] dest = new byte[src.length << 2];

        for (int dest_index = 0; dest_index < dest.length; ++dest_index) {
            dest[dest_index] = (byte)((src[dest_index >>> 2] >>> ((dest_index & 0x03) << 3)) & 0xFF);
        }

        return dest;
    }

    private static int[] bytesToInts(byte[] src) {
        // The source length must be a multiple of 4, or the last bytes index past the end of dest.
        // Padded data always meets this.
        int[] dest = new int[src.length >>> 2];

        for (int index = 0; index < src.length; ++index) {
            dest[index >>> 2] |= (src[index] & 0xFF) << ((index & 0x03) << 3);
        }
        return dest;
    }

    // XXTEA-style encryption of the whole block in place
    private static int[] teaRounds(int[] data, int[] key) {
        int n;
        // An array of fewer than two ints is returned unchanged.
        if ((n = data.length - 1) <= 0) {
            return data;
        }
        // A key shorter than four ints is zero-extended. Keys longer than four ints only ever use
        // the first four, because the key index is masked to 0..3.
        if (key.length < 4) {
            int[] new_key;
            System.arraycopy(key, 0, new_key = new int[4], 0, key.length);
            key = new_key;
        }

        int sum = 0;
        int new_value = data[n];
        // The round count shrinks as the data grows. Two ints (n=1) get 6 + 52/2 = 32 rounds;
        // three ints get 6 + 17 = 23.
        for (int rounds = 6 + 52 / (n + 1); rounds > 0; --rounds) {
            int index;
            int current_data;
            int last_value;
            // The sum changes by the same constant every round and wraps within 32 bits.
            sum -= 1640531527;
            // Bits 2–3 of the sum pick which key word is XORed with the word position.
            int key_index = (sum >>> 2) & 0x03;

            // Each word is mixed with the word just updated before it and the not-yet-updated word
            // after it.
            for (index = 0; index < n; ++index) {
                current_data = data[index];
                last_value = data[index + 1];
                data[index] = (new_value = current_data
                                    + (((new_value >>> 5) ^ (last_value << 2))
                                    + ((last_value >>> 3) ^ (new_value << 4))
                                    ^ (last_value ^ sum)
                                    + (new_value ^ key[(index & 0x03) ^ key_index])));
            }

            // The last word wraps around to data[0], which this round has already updated. index
            // equals n here, which selects its key word.
            current_data = data[n];
            last_value = data[0];
            data[n] = (new_value = current_data
                        + (((new_value >>> 5) ^ (last_value << 2))
                        + ((last_value >>> 3) ^ (new_value << 4))
                        ^ (last_value ^ sum)
                        + (new_value ^ key[(index & 0x03) ^ key_index])));
        }
        return data;
    }


}
