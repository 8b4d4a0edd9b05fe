/*
 * Describes a named shape path with an index and a shape modifier; toContent turns it into a
 * ShapeContent bound to the given drawable and layer, passing this object along. The index is read
 * only by toString.
 */
package com.meizu.flyme.policy.sdk;

public class ShapePath implements Content2 {
    private final int index;
    private final String name;
    private final ShapeModifier shapeModifier;

    public ShapePath(String name, int index, ShapeModifier shapeModifier) {
        this.name = name;
        this.index = index;
        this.shapeModifier = shapeModifier;
    }

    @Override
    public Content toContent(com.airbnb.lottie.e lottieDrawable, BaseLayer baseLayer) {
        return new ShapeContent(lottieDrawable, baseLayer, this);
    }

    public String getName() {
        return this.name;
    }

    public ShapeModifier getShapeModifier() {
        return this.shapeModifier;
    }

    @Override
    public String toString() {
        return "ShapePath{name=" + this.name + ", index=" + this.index + '}';
    }
}
