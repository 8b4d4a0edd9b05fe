/*
 * Checks that creating a LocalLimitDataSource binds the service reached by the action
 * "com.meizu.digitalwellbeing.dws" in the app's own package. It also checks that the source's
 * binder and connected values follow the connection. Robolectric's application shadow is told
 * which component and binder answer that intent, so no real service runs.
 */
package com.meizu.flyme.policy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screens' source of this phone's limits binds the wellbeing service and hands on its binder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalLimitDataSourceTest {

    @Test
    public void bindsTheWellbeingServiceAndHandsOnItsBinder() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent("com.meizu.digitalwellbeing.dws").setPackage(app.getPackageName());
        Binder binder = new Binder();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, "com.meizu.digitalwellbeing.server.DigitalWellbeingService"), binder);

        LocalLimitDataSource source = new LocalLimitDataSource(app);
        // Robolectric delivers the connection callback through the main looper, so binder and
        // connected stay unset until the looper is idled; the same holds after unbind.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(binder, source.getBinder().getValue());
        assertEquals(Boolean.TRUE, source.getConnected().getValue());

        source.unbind();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(source.getBinder().getValue());
        assertEquals(Boolean.FALSE, source.getConnected().getValue());
    }
}
