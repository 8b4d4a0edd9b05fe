/*
 * A ByteProcessor step whose processing is ByteUtils.transform; an optional processor is handed to
 * the superclass constructor.
 */
package com.meizu.flyme.policy.sdk;

public final class ByteTransformer extends ByteProcessor {

    public ByteTransformer() {
    }

    public ByteTransformer(ByteProcessor processor) {
        super(processor);
    }

    @Override
    protected final byte[] process(byte[] newData) {
        return ByteUtils.transform(newData);
    }

}
