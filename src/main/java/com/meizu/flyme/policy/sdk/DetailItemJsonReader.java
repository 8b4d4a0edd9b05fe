/*
 * Reads the fields of one JSON object from a JsonReader into a MergePaths value: "nm" becomes the
 * name, "mm" is mapped through MergePathsMode.forId, and "hd" becomes the hidden flag. The caller
 * must open and close the object, because the loop stops at hasNext without consuming the end
 * token.
 */
package com.meizu.flyme.policy.sdk;

import android.util.JsonReader;

import com.airbnb.lottie.model.content.MergePaths;

import java.io.IOException;

class DetailItemJsonReader {

    static MergePaths parseItem(JsonReader reader) throws IOException {
        String packageName = null;
        MergePaths.MergePathsMode type = null;
        boolean hidden = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "nm":
                    packageName = reader.nextString();
                    break;
                case "mm":
                    type = MergePaths.MergePathsMode.forId(reader.nextInt());
                    break;
                case "hd":
                    hidden = reader.nextBoolean();
                    break;
                default:
                    // Skipping unread values keeps the reader on the next name, so nextName does
                    // not fail on an unknown key.
                    reader.skipValue();
            }
        }
        // Any key that is absent leaves a null name, a null mode, or hidden set to false.
        return new MergePaths(packageName, type, hidden);
    }
}
