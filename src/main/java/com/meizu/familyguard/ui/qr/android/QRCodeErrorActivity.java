package com.meizu.familyguard.ui.qr.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.GifImageDrawable;
import com.meizu.flyme.policy.sdk.ImageLoadException;
import com.meizu.flyme.policy.sdk.ImageLoadListener;
import com.meizu.flyme.policy.sdk.ImageLoader;
import com.meizu.flyme.policy.sdk.ImageTarget;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.ActionBar;

/**
 * Shown after repeated failed scans; ScanActivity opens it for a result with request code 10.
 */
public class QRCodeErrorActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr_code_error);

    ActionBar actionBar = getSupportActionBar();
    actionBar.C(null);
    actionBar.p(null);
    actionBar.u(true);

    findViewById(R.id.button1).setOnClickListener((view) -> onCloseClick(view));

    ImageView image1 = findViewById(R.id.avatar);
    // Loads fg_3 into the avatar view. The listener only changes the result when it arrives as a
    // GifImageDrawable.
    ImageLoader.with(this).load(R.drawable.fg_3).listener(new ImageLoadListener<Drawable>() {
      @Override public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target,
          DataSource dataSource, boolean isFirstResource) {
        if (resource instanceof GifImageDrawable) {
          GifImageDrawable drawable = (GifImageDrawable) resource;
          // The loop count is set to -1 before the drawable is shown.
          drawable.setLoopCount(-1);
        }
        return false;
      }

      @Override public boolean onLoadFailed(ImageLoadException e, Object model, ImageTarget<Drawable> target,
          boolean isFirstResource) {
        return false;
      }
    }).into(image1);
  }

  /**
   * The close button always reports RESULT_OK, whatever the user did here.
   */
  private void onCloseClick(View view) {
    setResult(RESULT_OK);
    finish();
  }
}
