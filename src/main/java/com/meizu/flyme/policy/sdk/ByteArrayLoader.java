/*
 * A Glide ModelLoader that turns a byte array model into InputStream or ByteBuffer data. Each
 * factory builds a loader around a converter for one data type. buildLoadData pairs an ObjectKey
 * on the array with a fetcher. That fetcher converts the bytes synchronously when loadData runs
 * and reports the source as LOCAL.
 */
package com.meizu.flyme.policy.sdk;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteArrayLoader<Data> implements ModelLoader<byte[], Data> {

    private final ByteArrayConverter<Data> decoder;

    public ByteArrayLoader(ByteArrayConverter<Data> decoder) {
        this.decoder = decoder;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(byte[] bytes, int width, int height, Options options) {
        // Java arrays use identity equality, so two arrays holding the same bytes give keys that
        // ObjectKey treats as different.
        return new ModelLoader.LoadData<>(new ObjectKey(bytes),
                new ByteArrayFetcher<>(bytes, decoder));
    }

    @Override
    public boolean handles(byte[] bytes) {
        // Every byte array is accepted; no check is made on length or content.
        return true;
    }

    public static class InputStreamFactory implements ModelLoaderFactory<byte[], InputStream> {

        @Override
        public ModelLoader<byte[], InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ByteArrayLoader<>(new ByteArrayConverter<InputStream>() {
                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @Override
                public InputStream convert(byte[] model) {
                    // ByteArrayInputStream reads straight from the model array. Later writes to
                    // that array show up in the stream.
                    return new ByteArrayInputStream(model);
                }
            });
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static class ByteBufferFactory implements ModelLoaderFactory<byte[], ByteBuffer> {

        @Override
        public ModelLoader<byte[], ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
            return new ByteArrayLoader<>(new ByteArrayConverter<ByteBuffer>() {
                @Override
                public Class<ByteBuffer> getDataClass() {
                    return ByteBuffer.class;
                }

                @Override
                public ByteBuffer convert(byte[] model) {
                    // wrap shares the model array instead of copying it, so the buffer and the
                    // array see the same bytes.
                    return ByteBuffer.wrap(model);
                }
            });
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    /**
     * The converter picks the output type. getDataClass is what the fetcher reports to Glide, and
     * convert produces the value it delivers.
     */
    public interface ByteArrayConverter<Data> {
        Class<Data> getDataClass();
        Data convert(byte[] model);
    }

    private static class ByteArrayFetcher<Data> implements DataFetcher<Data> {

        private final byte[] data;
        private final ByteArrayConverter<Data> converter;

        ByteArrayFetcher(byte[] data, ByteArrayConverter<Data> converter) {
            this.data = data;
            this.converter = converter;
        }

        @Override
        public Class<Data> getDataClass() {
            return converter.getDataClass();
        }

        /**
         * Nothing needs releasing, because convert runs inside loadData and holds no resources
         * afterwards.
         */
        @Override
        public void cleanup() {
            // Do nothing.
        }

        /**
         * Cancelling has nothing to stop, since the data is already ready by the time loadData
         * returns.
         */
        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public com.bumptech.glide.load.DataSource getDataSource() {
            return com.bumptech.glide.load.DataSource.LOCAL;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super Data> callback) {
            // The callback fires on the calling thread before loadData returns.
            callback.onDataReady(converter.convert(data));
        }
    }
}
