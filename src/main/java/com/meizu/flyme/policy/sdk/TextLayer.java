/*
 * Draws an animated text layer, either from glyph shapes stored in the composition or with a
 * platform Typeface, chosen by lottieDrawable.l0(). The constructor builds the text animation and
 * up to four optional animations for fill color, stroke color, stroke width and tracking.
 * drawLayer sets both paints from those animations or from the document data, then walks the text
 * one character at a time, drawing at the canvas origin and translating the canvas by each
 * character's advance. All translations happen between drawLayer's save and restore, so they do
 * not leak past this layer.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextLayer extends BaseLayer {

  /**
   * Shared one-character buffer handed to drawText and measureText, overwritten for each
   * character.
   */
  private final char[] charBuffer = new char[1];
  private final RectF bounds = new RectF();
  private final Matrix matrix = new Matrix();
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
    setStyle(Style.FILL);
  }};
  private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
    setStyle(Style.STROKE);
  }};
  /**
   * Holds the ContentGroup list built for each FontCharacter so its shapes are converted only on
   * first use; entries are never removed.
   */
  private final Map<FontCharacter, List<ContentGroup>> pathCache = new HashMap<>();

  private final LottieComposition composition;
  private final TextKeyframeAnimation textAnimation;
  private final LottieDrawable lottieDrawable;

  private BaseKeyframeAnimation<Integer, Integer> fillColorAnimation;
  private BaseKeyframeAnimation<Integer, Integer> strokeColorAnimation;
  private BaseKeyframeAnimation<Float, Float> strokeWidthAnimation;
  private BaseKeyframeAnimation<Float, Float> trackingAnimation;

  TextLayer(LottieDrawable lottieDrawable, LayerModel layerModel) {
    super(lottieDrawable, layerModel);
    this.lottieDrawable = lottieDrawable;
    composition = layerModel.a();

    textAnimation = layerModel.q().a();
    textAnimation.a(this);
    h(textAnimation);

    AnimatableTextProperties animatableTextProperties = layerModel.r();
    // Each optional animation is created only when the properties object and its matching field
    // are non-null; otherwise the field stays null, the draw code falls back to document data
    // values alone, and addValueCallback ignores that property.
    if (animatableTextProperties != null && animatableTextProperties.a != null) {
      fillColorAnimation = animatableTextProperties.a.a();
      fillColorAnimation.a(this);
      h(fillColorAnimation);
    }
    if (animatableTextProperties != null && animatableTextProperties.b != null) {
      strokeColorAnimation = animatableTextProperties.b.a();
      strokeColorAnimation.a(this);
      h(strokeColorAnimation);
    }
    if (animatableTextProperties != null && animatableTextProperties.c != null) {
      strokeWidthAnimation = animatableTextProperties.c.a();
      strokeWidthAnimation.a(this);
      h(strokeWidthAnimation);
    }
    if (animatableTextProperties != null && animatableTextProperties.d != null) {
      trackingAnimation = animatableTextProperties.d.a();
      trackingAnimation.a(this);
      h(trackingAnimation);
    }
  }

  /**
   * Only draws the character if it would be visible (i.e. not completely transparent and
   * not an invisible stroke.
   */
  private void drawTextIfVisible(char[] characterArray, Paint paint, Canvas canvas) {
    // A fully transparent paint draws nothing.
    if (paint.getColor() == 0) {
      return;
    }

    // A stroke paint with width 0 is skipped as well; a fill paint of any width still draws.
    if (paint.getStyle() == Paint.Style.STROKE && paint.getStrokeWidth() == 0) {
      return;
    }

    // Draws only charBuffer[0] at the canvas origin; the character's position comes from earlier
    // canvas translations.
    canvas.drawText(characterArray, 0, 1, 0, 0, paint);
  }

  private void drawGlyph(FontCharacter character, Matrix parentMatrix, float fontScale,
                         DocumentData documentData, Canvas parentCanvas) {
    List<ContentGroup> contentGroups = getGlyphPaths(character);
    for (int j = 0; j < contentGroups.size(); j++) {
      Path path = contentGroups.get(j).getPath();
      path.computeBounds(bounds, false);

      // matrix is reset from parentMatrix for every content group, so the shift by -documentData.g
      // * Utils.e() and the fontScale scale do not accumulate between groups.
      matrix.set(parentMatrix);
      matrix.preTranslate(0, (float) -documentData.g * Utils.e());
      matrix.preScale(fontScale, fontScale);
      path.transform(matrix);
      // documentData.k chooses the order: when true, fill is painted first and stroke on top,
      // otherwise stroke first and fill on top; drawCharacter uses the same rule.
      if (documentData.k) {
        drawPathIfVisible(path, fillPaint, parentCanvas);
        drawPathIfVisible(path, strokePaint, parentCanvas);
      } else {
        drawPathIfVisible(path, strokePaint, parentCanvas);
        drawPathIfVisible(path, fillPaint, parentCanvas);
      }
    }
  }

  private void drawCharacter(char c, DocumentData documentData, Canvas parentCanvas) {
    charBuffer[0] = c;
    if (documentData.k) {
      drawTextIfVisible(charBuffer, fillPaint, parentCanvas);
      drawTextIfVisible(charBuffer, strokePaint, parentCanvas);
    } else {
      drawTextIfVisible(charBuffer, strokePaint, parentCanvas);
      drawTextIfVisible(charBuffer, fillPaint, parentCanvas);
    }
  }

  private void drawPathIfVisible(Path path, Paint paint, Canvas canvas) {
    // A fully transparent paint draws nothing.
    if (paint.getColor() == 0) {
      return;
    }

    if (paint.getStyle() == Paint.Style.STROKE && paint.getStrokeWidth() == 0) {
      return;
    }

    canvas.drawPath(path, paint);
  }

  private void drawTextWithGlyphs(DocumentData documentData, Matrix parentMatrix, Font font,
                                  Canvas parentCanvas) {
    // fontScale is documentData.c divided by 100, e.g. 50 gives 0.5.
    float fontScale = (float) documentData.c / 100f;
    float parentScale = Utils.f(parentMatrix);
    String text = documentData.a;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Glyphs are looked up by a hash of the character and two font values; a character that is
      // not found draws nothing and does not advance the canvas.
      int hashCode = FontCharacter.c(c, font.a(), font.c());
      FontCharacter character = composition.getCharacters().f(hashCode);
      if (character == null) {
        // No glyph for this character in the font.
        continue;
      }

      drawGlyph(character, parentMatrix, fontScale, documentData, parentCanvas);
      // The advance is character.b() scaled by fontScale, Utils.e() and parentScale, plus tracking
      // times parentScale; tracking is documentData.e / 10 plus the tracking animation, e.g. e =
      // 50 adds 5 before scaling.
      float tx = (float) character.b() * fontScale * Utils.e() * parentScale;

      float tracking = documentData.e / 10f;
      if (trackingAnimation != null) {
        tracking += trackingAnimation.h();
      }
      tx += tracking * parentScale;
      parentCanvas.translate(tx, 0);
    }
  }

  private void drawTextWithTypeface(DocumentData documentData, Font font, Matrix parentMatrix, Canvas parentCanvas) {
    float parentScale = Utils.f(parentMatrix);
    // A null typeface draws nothing for this layer.
    Typeface typeface = lottieDrawable.C(font.a(), font.c());
    if (typeface == null) {
      return;
    }
    String text = documentData.a;
    if (lottieDrawable.B() != null) {
      throw null;
    }
    fillPaint.setTypeface(typeface);
    fillPaint.setTextSize((float) (documentData.c * Utils.e()));
    // The stroke paint copies the fill paint's typeface and size so both outlines line up.
    strokePaint.setTypeface(fillPaint.getTypeface());
    strokePaint.setTextSize(fillPaint.getTextSize());

    for (int i = 0; i < text.length(); i++) {
      char character = text.charAt(i);
      drawCharacter(character, documentData, parentCanvas);

      charBuffer[0] = character;

      // charWidth is not multiplied by parentScale; only the tracking term is.
      float charWidth = fillPaint.measureText(charBuffer, 0, 1);

      float tracking = documentData.e / 10f;
      if (trackingAnimation != null) {
        tracking += trackingAnimation.h();
      }
      float tx = charWidth + tracking * parentScale;
      parentCanvas.translate(tx, 0);
    }
  }

  private List<ContentGroup> getGlyphPaths(FontCharacter character) {
    if (pathCache.containsKey(character)) {
      return pathCache.get(character);
    }
    List<ShapeGroup> shapes = character.a();
    int size = shapes.size();
    List<ContentGroup> paths = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      ShapeGroup s = shapes.get(i);
      paths.add(new ContentGroup(lottieDrawable, this, s));
    }
    pathCache.put(character, paths);
    return paths;
  }

  @Override
  public <T> void addValueCallback(T property, ValueCallback<T> callback) {
    super.addValueCallback(property, callback);

    if (property == com.airbnb.lottie.i.a) {
      if (fillColorAnimation != null) {
        fillColorAnimation.m((ValueCallback<Integer>) callback);
      }
    } else if (property == com.airbnb.lottie.i.b) {
      if (strokeColorAnimation != null) {
        strokeColorAnimation.m((ValueCallback<Integer>) callback);
      }
    } else if (property == com.airbnb.lottie.i.k) {
      if (strokeWidthAnimation != null) {
        strokeWidthAnimation.m((ValueCallback<Float>) callback);
      }
    } else if (property == com.airbnb.lottie.i.l) {
      if (trackingAnimation != null) {
        trackingAnimation.m((ValueCallback<Float>) callback);
      }
    }
  }

  @Override
  void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    canvas.save();

    // Only the typeface path gets parentMatrix set on the canvas; the glyph path applies
    // parentMatrix to each path in drawGlyph instead.
    if (!lottieDrawable.l0()) {
      canvas.setMatrix(parentMatrix);
    }

    DocumentData documentData = textAnimation.h();
    Font font = composition.getFonts().get(documentData.b);
    if (font == null) {
      // The font of this text can't be found.
      canvas.restore();
      return;
    }

    if (fillColorAnimation != null) {
      fillPaint.setColor(fillColorAnimation.h());
    } else {
      fillPaint.setColor(documentData.h);
    }

    if (strokeColorAnimation != null) {
      strokePaint.setColor(strokeColorAnimation.h());
    } else {
      strokePaint.setColor(documentData.i);
    }

    int opacity = u.g().h();
    // Integer math: opacity 100 gives 255 and 50 gives 12750 / 100 = 127; both paints get this
    // alpha after their colors are set, which replaces the colors' own alpha.
    int alpha = opacity * 255 / 100;
    fillPaint.setAlpha(alpha);
    strokePaint.setAlpha(alpha);

    if (strokeWidthAnimation != null) {
      strokePaint.setStrokeWidth(strokeWidthAnimation.h());
    } else {
      float parentScale = Utils.f(parentMatrix);
      // Without a stroke-width animation the width is documentData.j scaled by Utils.e() and
      // parentScale; the animated width is used as is.
      strokePaint.setStrokeWidth((float) (documentData.j * Utils.e() * parentScale));
    }

    if (lottieDrawable.l0()) {
      drawTextWithGlyphs(documentData, parentMatrix, font, canvas);
    } else {
      drawTextWithTypeface(documentData, font, parentMatrix,canvas);
    }
    canvas.restore();
  }
}
