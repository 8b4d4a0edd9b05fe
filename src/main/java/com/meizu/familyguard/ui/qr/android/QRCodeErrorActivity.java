/*
 * Shows the screen that ScanActivity opens after repeated failed scans. It has a bare action bar
 * with an up arrow, an image loaded through Glide, and a button that closes the screen with
 * RESULT_OK and no data. If the image decodes as an animated GIF it is set to loop without end;
 * any other drawable is shown unchanged.
 */
package com.meizu.familyguard.ui.qr.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.ActionBar;

public class QRCodeErrorActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr_code_error);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(null);
    actionBar.setBackgroundDrawable(null);
    actionBar.setDisplayHomeAsUpEnabled(true);

    findViewById(R.id.button1).setOnClickListener((view) -> onCloseClick(view));

    ImageView image1 = findViewById(R.id.avatar);
    // Loads fg_3 into the avatar view. The listener only changes the result when it arrives as a
    // GifDrawable.
    Glide.with(this).load(R.drawable.fg_3).listener(new RequestListener<Drawable>() {
      @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
          DataSource dataSource, boolean isFirstResource) {
        if (resource instanceof GifDrawable) {
          GifDrawable drawable = (GifDrawable) resource;
          // -1 is Glide's loop-forever value.
          drawable.setLoopCount(-1);
        }
        // Returning false lets Glide put the resource into the ImageView as usual.
        return false;
      }

      @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
          boolean isFirstResource) {
        // Returning false leaves the failure to Glide's normal target handling.
        return false;
      }
    }).into(image1);
  }

  private void onCloseClick(View view) {
    setResult(RESULT_OK);
    finish();
  }
}
