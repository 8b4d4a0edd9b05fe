/*
 * Reads one JSON number and multiplies it by the scale: 2.5 with scale 2 gives 5.0. A single
 * shared instance is used.
 */
package com.meizu.flyme.policy.sdk;

import android.util.JsonReader;

import java.io.IOException;

public class FloatParser implements ValueParser<Float> {
  public static final FloatParser INSTANCE = new FloatParser();

  private FloatParser() {}

  @Override public Float parse(JsonReader reader, float scale) throws IOException {
    return JsonValues.readFloat(reader) * scale;
  }
}
