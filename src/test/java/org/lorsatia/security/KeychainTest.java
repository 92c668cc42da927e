package org.lorsatia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorsatia.device.KeyStores;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeychainTest {

    @Test
    public void keepsSecretsEncryptedAndRefusesNulls() {
        Context context = RuntimeEnvironment.getApplication();
        // Without the device's key store the keychain can't be made.
        Security.removeProvider("AndroidKeyStore");
        assertThrows(IllegalStateException.class, () -> new Keychain(context, "secrets"));
        // No CA folder is given, since this test reads no certificates.
        KeyStores.install(null);
        Keychain keychain = new Keychain(context, "secrets");
        assertTrue(keychain.setItem("token", "s3cret"));
        assertEquals("s3cret", keychain.getItem("token"));
        assertTrue(keychain.hasItem("token"));
        String stored = context.getSharedPreferences("secrets", Context.MODE_PRIVATE).getAll().toString();
        // The whole preferences map, dumped as one string, contains neither the key name nor the
        // value in clear text.
        assertFalse(stored.contains("token") || stored.contains("s3cret"));

        assertTrue(keychain.removeItem("token"));
        assertFalse(keychain.hasItem("token"));
        assertNull(keychain.getItem("token"));

        // Each call with a null must return false; the || makes any single true fail the check.
        assertFalse(keychain.setItem(null, "value") || keychain.setItem("key", null));
        assertFalse(keychain.hasItem(null) || keychain.removeItem(null));
        assertNull(keychain.getItem(null));
    }
}
