/*
 * Shows the screen that appears after repeated failed QR scans. It loads an avatar image with
 * Glide, and if the image is an animated GIF it loops forever. When the confirm button is tapped,
 * the screen closes with RESULT_OK. QRCodeScannerActivity starts this screen for a result and only
 * keeps scanning on RESULT_OK. Leaving any other way, such as pressing back, keeps Android's
 * default RESULT_CANCELED, and the scanner then closes as well.
 */
package com.meizu.familyguard.ui.qr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meizu.base.ui.WindowStyleHelper;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.sceneinfo.R;

public class QRCodeErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_error);
        final flyme.support.v7.app.a_2 ab = j();
        ab.a((CharSequence) null);
        ab.a((Drawable) null);
        ab.a(true);
        WindowStyleHelper.applyErrorWindowStyle(this);

        findViewById(R.id.button1).setOnClickListener(v -> {
            onConfirmClick(v);
        });

        ImageView avatar = (ImageView) findViewById(R.id.avatar);
        // Glide loads the drawable resource asynchronously into the ImageView. The listener only
        // adjusts GIF looping and otherwise leaves loading to Glide.
        Glide.with(this).load(R.drawable.fg_3)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Only GIF results are changed: a loop count of -1 repeats the animation
                        // forever. Static drawables pass through untouched.
                        if (resource instanceof GifDrawable) {
                            // loop the animation indefinitely
                            ((GifDrawable) resource).setLoopCount(-1);
                        }
                        // Returning false lets Glide go on to put the resource into the target.
                        // Returning true would mean the listener handled it, and the avatar would
                        // stay empty.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false keeps Glide's own failure handling for the target.
                        return false;
                    }
                })
                .into(avatar);
    }

    /**
     * RESULT_OK is the signal that makes the scanner stay open and resume scanning.
     */
    private void onConfirmClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

}
