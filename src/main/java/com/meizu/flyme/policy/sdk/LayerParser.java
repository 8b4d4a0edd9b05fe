/*
 * Parses a text layer's keyframes from the JSON reader, telling KeyframesParser.b whether the next
 * token begins an object, and wraps the result with the composition in an AnimatableTextFrame.
 */
package com.meizu.flyme.policy.sdk;

import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

class LayerParser {

    static AnimatableTextFrame parseLayer(
            JsonReader reader, LottieComposition composition)
            throws IOException {
        Boolean hasKeyframes = reader.peek() == JsonToken.BEGIN_OBJECT;
        KeyframeSet model = KeyframesParser
                .b(reader, composition, Utils.e(), DocumentDataParser.a, hasKeyframes);
        return new AnimatableTextFrame(composition, model);
    }
}
