/*
 * Reads the fields of one Lottie fill object from a JsonReader into a ShapeFill, leaving any key
 * that never appears as null. The caller must already have entered the object and must close it
 * afterwards, since the loop only reads names until none remain; unknown keys are skipped.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.Path;
import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

class ShapeFillParser {
    static ShapeFill parse(JsonReader reader, LottieComposition composition) throws IOException {
        String name = null;
        ShapeKeyframeInterpolator color = null;
        Path.FillType fillType = null;
        ShapeGradient startPoint = null;
        AnimatableValue opacity = null;
        AnimatableValue endPoint = null;
        GradientType gradientType = null;

        while (reader.hasNext()) {
            String token = reader.nextName();
            switch (token) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "o":
                    // Key o is read as an integer animatable and stored as startPoint, while s and
                    // e are read as points into opacity and endPoint.
                    startPoint = JsonParsers.parseInteger(reader, composition);
                    break;
                case "r":
                    // Only 1 selects WINDING and any other number gives EVEN_ODD; likewise only 1
                    // gives a Linear gradient type.
                    fillType = reader.nextInt() == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                    break;
                case "s":
                    opacity = JsonParsers.parsePoint(reader, composition);
                    break;
                case "e":
                    endPoint = JsonParsers.parsePoint(reader, composition);
                    break;
                case "t":
                    gradientType = reader.nextInt() == 1 ? GradientType.Linear : GradientType.Radial;
                    break;
                case "g":
                    // points starts at -1, so if k comes before p inside g, the colors are parsed
                    // with -1 instead of the stated count.
                    int points = -1;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String colorToken = reader.nextName();
                        switch (colorToken) {
                            case "k":
                                color = JsonParsers.parseGradientColor(reader, composition, points);
                                break;
                            case "p":
                                points = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        // The last two ShapeFill arguments are passed as null.
        return new ShapeFill(name, gradientType, fillType, color, startPoint, opacity, endPoint, null, null);
    }
}
