/*
 * Checks AboutWebViewActivity under Robolectric. start builds and resumes the activity and idles
 * the main looper, and findWebView locates its WebView. The tests then inspect the shadow WebView
 * for the loaded URL, back navigation and the certificate-error dialog. AppContextHolder must be
 * set before the activity starts.
 */
package com.meizu.familyguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.EnvConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// FamilyGuardApp is still out of the build (see README): a plain Application stands for it.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AboutWebViewActivityTest {

    @Before
    public void setUp() {
        // What FamilyGuardApp.onCreate does first.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensTheConfiguredAboutPageAndBackGoesBackInThePageFirst() {
        AboutWebViewActivity activity = start();
        WebView webView = findWebView((ViewGroup) activity.getWindow().getDecorView());

        // Read from the same EnvConfig the activity takes its URL from.
        String url = EnvConfig.getInstance(activity).getConfig().getAboutPageUrl();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // With history available, back should step back in the page and leave the activity open.
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void certificateErrorAsksAndContinueProceeds() {
        AboutWebViewActivity activity = start();
        WebView webView = findWebView((ViewGroup) activity.getWindow().getDecorView());
        // Slot 0 records proceed and slot 1 records cancel; an array lets the anonymous handler
        // write them.
        boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
        // Calls the activity's WebViewClient directly with an untrusted-certificate error; idling
        // then shows the dialog.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, webView.getUrl()));
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must have called proceed and not cancel.
        assertTrue(answer[0]);
        assertTrue(!answer[1]);
    }

    private static AboutWebViewActivity start() {
        ActivityController<AboutWebViewActivity> controller =
                Robolectric.buildActivity(AboutWebViewActivity.class).setup();
        // Runs work the activity posted during setup, such as loading the page.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static WebView findWebView(ViewGroup group) {
        // Searches the view tree depth-first and returns the first WebView in child order, or null
        // if there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
