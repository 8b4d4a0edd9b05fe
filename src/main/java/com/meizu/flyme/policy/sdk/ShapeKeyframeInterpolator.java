/*
 * Holds shape keyframes and builds a new ShapeDataKeyframeAnimation over them each time
 * createAnimation is called.
 */
package com.meizu.flyme.policy.sdk;

import java.util.List;

public class ShapeKeyframeInterpolator extends KeyframeAnimationBase<ShapeData, ShapeData> {
    public ShapeKeyframeInterpolator(List<Keyframe<ShapeData>> list) {
        super(list);
    }

    @Override
    public KeyframeAnimation<ShapeData, ShapeData> createAnimation() {
        return new ShapeDataKeyframeAnimation(this.keyframes);
    }
}
