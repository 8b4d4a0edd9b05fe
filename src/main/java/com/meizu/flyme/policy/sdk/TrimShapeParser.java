/*
 * Reads a trim-path object from a JSON reader that is already inside the object. It collects the
 * name, mode, start, end, offset and hidden flag, then builds the result. A key that never appears
 * leaves its value null, or false for hidden.
 */
package com.meizu.flyme.policy.sdk;

import com.airbnb.lottie.parser.moshi.JsonReader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.parser.AnimatableValueParser;

import java.io.IOException;

class TrimShapeParser {
  static ShapeTrimPath parseShape(JsonReader reader, LottieComposition composition) throws IOException {
    String name = null;
    ShapeTrimPath.Type type = null;
    AnimatableFloatValue start = null;
    AnimatableFloatValue end = null;
    AnimatableFloatValue offset = null;
    boolean hidden = false;
    // Each nextName must be followed by consuming exactly one value. Otherwise the next loop pass
    // would read a value as a name.
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "m":
          type = ShapeTrimPath.Type.forId(reader.nextInt());
          break;
        case "s":
          start = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case "e":
          end = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case "o":
          offset = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case "hd":
          hidden = reader.nextBoolean();
          break;
        default:
          // Unknown keys are skipped whole, including nested objects, so the loop resumes at the
          // next name.
          reader.skipValue();
      }
    }
    return new ShapeTrimPath(name, type, start, end, offset, hidden);
  }
}
