// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/** The same plain map view (the real one draws through a TextureView). */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
