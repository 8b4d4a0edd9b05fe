/*
 * Starts one activity under Robolectric and runs its main looper for a set time, then prints the
 * visible text and saves a PNG of the screen. In window mode, a Swing mouse listener on the event
 * thread puts click points into a queue. On each pass the test thread takes every queued point,
 * turns it into a touch on whichever window is on top, advances the looper by 50 ms and sends a
 * new frame from draw and toImage back to the window. Both the report and the screenshot come
 * after the loop ends.
 */
package com.meizu.familyguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (no *Test name): run by {@link Launch}. Robolectric creates the application from the
 * manifest; this starts the launcher activity (or fg.activity with the extras fg.extras="k=v,k2=v2")
 * the way the launcher would, pumps the main looper for fg.seconds, prints the visible text of the
 * screen (and of a dialog on top), writes target/screenshots/launch.png and, with fg.window=true and
 * a display, mirrors the screen in a window and forwards clicks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void run() throws Exception {
        // With the default of 0 the do-while still runs once, so a plain run gets one 50 ms idle
        // before the report.
        long seconds = Long.getLong("fg.seconds", 0);
        // A window needs both fg.window=true and fg.headless set to exactly "false"; without
        // fg.headless there is no window, so headless builds never touch a display.
        boolean window = Boolean.getBoolean("fg.window") && "false".equals(System.getProperty("fg.headless"));
        if (window) {
            System.setProperty("java.awt.headless", "false");
        }
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // This run's device for the server stand-in: fg.imei / fg.imsi (e.g. one for a parent run, one for a child run).
        android.telephony.TelephonyManager tm = app.getSystemService(android.telephony.TelephonyManager.class);
        // An empty or missing property keeps the shadow's default value for that field.
        if (!System.getProperty("fg.imei", "").isEmpty()) shadowOf(tm).setImei(System.getProperty("fg.imei"));
        if (!System.getProperty("fg.imsi", "").isEmpty()) shadowOf(tm).setSubscriberId(System.getProperty("fg.imsi"));
        String name = System.getProperty("fg.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // Each comma-separated entry is split at its first '=', so "a=b=c" gives key a the value
        // "b=c"; entries with no '=', or with '=' at index 0, are dropped, and every value is put
        // as a String.
        for (String kv : System.getProperty("fg.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        System.out.println("starting: " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs work that setup posted, so the first frame and the printed text reflect it.
        shadowOf(Looper.getMainLooper()).idle();

        // Shared between the Swing event thread, which adds points, and this thread, which drains
        // them.
        ConcurrentLinkedQueue<int[]> clicks = new ConcurrentLinkedQueue<>();
        JLabel label = window ? openWindow(activity.getWindow().getDecorView(), clicks) : null;
        long end = System.currentTimeMillis() + seconds * 1000;
        do {
            // Label pixels are used directly as view pixels; this holds because openWindow sizes
            // the label to the decor view at 1:1.
            for (int[] c; (c = clicks.poll()) != null; ) {
                // The target is picked for each click, so a dialog opened by one click receives
                // the next one.
                View target = top(activity);
                long t = SystemClock.uptimeMillis();
                target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
                // Same down time and point with the up 50 ms later, so the views see a tap and not
                // a drag.
                target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
            }
            // Moves the looper's clock forward 50 ms, which runs any delayed messages that fall
            // due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (label != null) {
                // The frame is drawn on this thread; only the icon swap is handed to the event
                // thread.
                BufferedImage img = toImage(draw(activity));
                SwingUtilities.invokeLater(() -> label.setIcon(new ImageIcon(img)));
            }
            // Only window mode sleeps, so a headless run with a long fg.seconds spins without
            // pausing.
            Thread.sleep(window ? 50 : 0);
        } while (System.currentTimeMillis() < end);

        System.out.println("screen of " + activity.getClass().getName() + ":");
        printText(activity.getWindow().getDecorView(), "  ");
        // Only the most recent dialog is checked; one that is no longer showing is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printText(dialog.getWindow().getDecorView(), "  ");
        }
        File out = new File(System.getProperty("fg.out", "target/screenshots/launch.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // A fresh draw is taken at the end; PNG is lossless, so the quality argument of 100
            // has no effect.
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /** The window a touch goes to: a showing dialog, else the activity. */
    private static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Walks the tree depth-first, parents before children, and prints non-empty TextView text with
     * one fixed indent; any view that is not VISIBLE hides its whole subtree.
     */
    private static void printText(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printText(g.getChildAt(i), indent);
            }
        }
    }

    /** The activity's window with a showing dialog drawn on top of it, centred. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Before layout the sizes are 0, and createBitmap rejects zero dimensions, so the bitmap
        // is kept at least 1×1.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        View top = top(activity);
        // A dialog that has not been laid out yet (width 0) is skipped instead of drawn at the
        // corner.
        if (top != root && top.getWidth() > 0) {
            canvas.drawColor(0x66000000);
            // Centres the dialog: on the 720 px wide xhdpi screen, a 600 px dialog is shifted
            // right by (720-600)/2 = 60.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        return bmp;
    }

    private static BufferedImage toImage(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        // Android's getPixels and BufferedImage TYPE_INT_ARGB use the same non-premultiplied ARGB
        // int layout, so the array is copied without any conversion.
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        return img;
    }

    private static JLabel openWindow(View root, ConcurrentLinkedQueue<int[]> clicks) throws Exception {
        JLabel label = new JLabel();
        // The preferred size equals the view's pixel size, which keeps click coordinates equal to
        // view coordinates.
        label.setPreferredSize(new java.awt.Dimension(root.getWidth(), root.getHeight()));
        label.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // Runs on the event thread, so it only queues the point and leaves the touch
                // dispatch to the test thread.
                clicks.add(new int[] {e.getX(), e.getY()});
            }
        });
        // invokeAndWait makes the frame visible before the loop starts. DISPOSE_ON_CLOSE closes
        // the window without ending the JVM, so the run still lasts until fg.seconds is up.
        SwingUtilities.invokeAndWait(() -> {
            JFrame f = new JFrame("Family Guard (Robolectric)");
            f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            f.add(label);
            f.pack();
            f.setVisible(true);
        });
        return label;
    }
}
