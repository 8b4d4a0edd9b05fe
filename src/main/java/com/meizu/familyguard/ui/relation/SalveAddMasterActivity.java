/*
 * Shows a QR code for an invite page and closes when the active account becomes a child. onCreate
 * builds the invite URI, encrypting an inner URL with device and app parameters into a single
 * query parameter. The URI is rendered to a bitmap on an io thread and set on the ImageView on the
 * main thread. The active user account is observed from the database for the activity's lifecycle,
 * and onDestroy disposes a pending render.
 */
package com.meizu.familyguard.ui.relation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.meizu.common.scrollview.MzScrollView;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.UserAccount;
import com.meizu.familyguard.encrypt.AESUtils;
import com.meizu.familyguard.ui.base.BaseActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import io.reactivex.disposables.Disposable;
import com.google.zxing.EncodeHintType;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.Flowable;
import com.google.zxing.MultiFormatWriter;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.sceneinfo.R;
import com.meizu.flyme.policy.sdk.EnvConfig;

import java.util.EnumMap;
import java.util.Map;

public class SalveAddMasterActivity extends BaseActivity {
    private Disposable qrDisposable, userDisposable, inviteDisposable;
    private Uri inviteUri;
    private View nextButton;
    private int qrSize, qrBackgroundColor;

    private void startInviteFlow(View view) {
        inviteDisposable = Flowable.just(inviteUri)
                .subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Null accounts are ignored; an account that RelationUtils.isChild accepts finishes the
     * activity.
     */
    private void handleUserChanged(UserAccount userAccount) {
        Log.d("SalveAddMasterActivity", "onUserChanged() called with: userAccount = [" + userAccount + "]");
        if (userAccount != null && RelationUtils.isChild(userAccount)) {
            finish();
        }
    }

    /**
     * Encodes content as a QR matrix using UTF-8 and no quiet zone. Set modules are painted opaque
     * black and the rest bgColor, in row-major order. The bitmap takes the matrix's own size, not
     * the requested one. Any exception is printed and null is returned.
     */
    private static Bitmap createQrBitmap(String content, int height, int width, int bgColor) {
        try {
            String url = content;
            //把输入的文本转为二维码
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                // Row start in the flat array: with width 301, pixel (5, 2) lands at 2 * 301 + 5 =
                // 607.
                int offset = y * bitMatrix.getWidth();
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    pixels[offset + x] = bitMatrix.get(
                            x, y) ? 0xff000000 : bgColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitMatrix.getWidth(), 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight());
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The inner URL is the invite page URL plus imei and mz_app_id, with imsi and phone added only
     * when non-empty. That string is encrypted with AESUtils and becomes the only added parameter,
     * invite_params, on a fresh copy of the page URL.
     */
    private Uri buildInviteUri() {
        String Imei = ServiceGate.getImei();
        String Imsi = null;
        String phone = null;

        Uri.Builder uriBuilder = Uri.parse(EnvConfig.getInstance(this).getConfig().getInvitePageUrl()).buildUpon();

        uriBuilder.appendQueryParameter("imei", Imei);
        if (!TextUtils.isEmpty(Imsi)) {
            uriBuilder.appendQueryParameter("imsi", Imsi);
        }
        if (!TextUtils.isEmpty(phone)) {
            uriBuilder.appendQueryParameter("phone", phone);
        }
        uriBuilder.appendQueryParameter("mz_app_id", EnvConfig.getInstance(this).getConfig().getAppId());

        String context = uriBuilder
                .build().toString();

        return Uri.parse(EnvConfig.getInstance(this).getConfig().getInvitePageUrl()).buildUpon()
                .appendQueryParameter("invite_params", AESUtils.encrypt(context)).build();
    }

    /**
     * Encodes the inviteUri field's string at qrSize + 1 in both dimensions; for qrSize 300 that
     * requests 301 by 301.
     */
    private Bitmap renderInviteQrCode(Uri uri) throws Exception {
        return createQrBitmap(inviteUri.toString(), qrSize + 1, qrSize + 1, qrBackgroundColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salve_add_master);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(null);
        final MzScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOverScrollEnable(false);
        scrollView.setTopOverScrollEnable(false);
        scrollView.setBottomOverScrollEnable(false);
        final ImageView imageView = findViewById(R.id.qr_code);
        // renderInviteQrCode reads qrSize, inviteUri and qrBackgroundColor, so all three are set
        // before the Flowable below is subscribed.
        qrSize = getResources().getDimensionPixelSize(R.dimen.fg_qr_code_size);

        inviteUri = buildInviteUri();
        qrBackgroundColor = getResources().getColor(R.color.fg_background);
        // A null bitmap from createQrBitmap makes RxJava's map signal an error, so it reaches
        // ErrorConsumer instead of the ImageView.
        qrDisposable = Flowable.just(inviteUri)
                .map(this::renderInviteQrCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageView::setImageBitmap,
                        ErrorConsumer.create());
        nextButton = findViewById(R.id.button1);
        nextButton.setOnClickListener(this::startInviteFlow);
        nextButton.setVisibility(View.GONE);
        // receive userChanged event
        FamilyGuardDatabase.getInstance().getUserDao()
                .getActiveUserAccountLiveData().observe(this, this::handleUserChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a render still in flight from setting a bitmap after the activity is
        // destroyed.
        if (qrDisposable != null && !qrDisposable.isDisposed()) {
            qrDisposable.dispose();
        }
        if (userDisposable != null && !userDisposable.isDisposed()) {
            userDisposable.dispose();
        }
    }
}
