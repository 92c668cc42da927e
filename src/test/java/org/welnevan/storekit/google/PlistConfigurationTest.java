/*
 * Checks that PlistConfiguration reads a property list through read(Reader), including one whose
 * DOCTYPE names Apple's DTD, and returns its keys as typed values. Malformed XML must come out as
 * ConfigurationException.
 */
package org.welnevan.storekit.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;
import java.util.List;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.junit.Test;

public class PlistConfigurationTest {

    @Test
    public void readsAPlistWithItsDoctype() throws ConfigurationException {
        PlistConfiguration configuration = new PlistConfiguration();
        // The DOCTYPE names a remote DTD; reading must still succeed with it present.
        configuration.read(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\"><dict><key>productId</key><string>atlas.full</string>"
                + "<key>price</key><integer>5</integer><key>tags</key><array><string>a</string><string>b</string></array>"
                + "</dict></plist>"));
        assertEquals("atlas.full", configuration.getString("productId"));
        // The <integer> value comes back as the int 5 through getInt.
        assertEquals(5, configuration.getInt("price"));
        // A plist array of strings comes back as a List in document order.
        assertEquals(List.of("a", "b"), configuration.getList(String.class, "tags"));
    }

    @Test
    public void brokenXmlIsAConfigurationException() {
        // The dict tag is never closed, so this XML is not well formed.
        assertThrows(ConfigurationException.class,
                () -> new PlistConfiguration().read(new StringReader("<plist><dict><key>a</key></plist>")));
    }
}
