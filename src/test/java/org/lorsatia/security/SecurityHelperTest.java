/*
 * Checks that retrieveUserCertificates passes user certificates from the test's /certs folder on
 * to native code. The activity is built, and KeyStores is pointed at the folder, before the call.
 * The log must then hold exactly one chain of two certificates and one single certificate of 295
 * bytes, in that order.
 */
package org.lorsatia.security;

import static org.junit.Assert.assertEquals;

import com.dormedor.completeanatomy.MainActivity;
import com.dormedor.jbridge.NativeLog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorsatia.device.KeyStores;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityHelperTest {

    @Test
    public void userCertificatesReachNativeAndSystemOnesDoNot() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        KeyStores.install(new File(getClass().getResource("/certs").toURI()));
        SecurityHelper.retrieveUserCertificates();
        assertEquals(List.of("onUserCertificateChainReceived(2 certificates)", "onUserCertificateReceived(295 bytes)"),
                NativeLog.calls());
    }
}
