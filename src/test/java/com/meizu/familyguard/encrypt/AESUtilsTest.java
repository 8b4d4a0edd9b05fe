package com.meizu.familyguard.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.meizu.flyme.policy.sdk.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The invite parameters of a QR code survive encryption with the key and IV the native library
 * (its stand-in) gives; text that is not ours decrypts to "".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AESUtilsTest {

    @Test
    public void inviteParamsRoundTrip() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        String params = "familyguard://invite?imei=860000000000001&imsi=460001234567890&phone=13800000002";
        String sealed = AESUtils.encrypt(params);
        assertNotEquals("", sealed);
        assertNotEquals(params, sealed);
        assertEquals(params, AESUtils.decrypt(sealed));
        assertEquals("", AESUtils.decrypt("bm90IG91cnM="));
    }
}
