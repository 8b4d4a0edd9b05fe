/*
 * Value holder for a named shape built from color, opacity and transform values, all fixed at
 * construction. It turns itself into drawable content by handing itself to a ColorShapeContent.
 */
package com.meizu.flyme.policy.sdk;

public class ColorShape implements ContentModel {
  private final String name;
  private final AnimatableFloat color;
  private final AnimatableFloat opacity;
  private final AnimatableTransform transform;

  public ColorShape(String name, AnimatableFloat color, AnimatableFloat opacity, AnimatableTransform transform) {
    this.name = name;
    this.color = color;
    this.opacity = opacity;
    this.transform = transform;
  }

  /**
   * Builds fresh content on each call, passing this model so the content reads its values through
   * the getters below.
   */
  @Override
  public Content toContent(com.airbnb.lottie.e
      drawable, DrawingLayer layer) {
    return new ColorShapeContent(drawable, layer, this);
  }

  public AnimatableFloat getColor() {
    return color;
  }

  public String getName() {
    return name;
  }

  public AnimatableFloat getOpacity() {
    return opacity;
  }

  public AnimatableTransform getTransform() {
    return transform;
  }
}
