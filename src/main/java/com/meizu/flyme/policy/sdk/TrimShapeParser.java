package com.meizu.flyme.policy.sdk;

import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

class TrimShapeParser {
  static TrimShape parseShape(JsonReader reader, LottieComposition composition) throws IOException {
    String name = null;
    TrimShape.Type type = null;
    AnimatableFloat start = null;
    AnimatableFloat end = null;
    AnimatableFloat offset = null;
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "m":
          type = TrimShape.Type.forId(reader.nextInt());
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
        default:
          reader.skipValue();
      }
    }
    return new TrimShape(name, type, start, end, offset);
  }
}
