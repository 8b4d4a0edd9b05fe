/*
 * Produces the Float value at a point inside one keyframe by interpolating between its start and
 * end values, unless a value callback supplies its own; a keyframe missing either value throws
 * IllegalStateException.
 */
package com.meizu.flyme.policy.sdk;

import java.util.List;

public class FloatKeyframeInterpolator extends SimpleKeyframeAnimation<Float> {
    public FloatKeyframeInterpolator(List<Keyframe<Float>> list) {
        super(list);
    }

    @Override
    Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        } else if (this.valueCallback == null) {
            return Float.valueOf(MiscUtils.lerp(keyframe.startValue.floatValue(), keyframe.endValue.floatValue(), keyframeProgress));
        } else {
            // The callback gets the frame range, both values, the given keyframe progress, the
            // linear keyframe progress and overall progress; a null result falls back to plain
            // interpolation.
            Float value = (Float) this.valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearCurrentKeyframeProgress(), getProgress());
            if (value != null) {
                return value;
            }
            return Float.valueOf(MiscUtils.lerp(keyframe.startValue.floatValue(), keyframe.endValue.floatValue(), keyframeProgress));
        }
    }
}
