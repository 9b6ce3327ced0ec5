/*
 * Drives the browser check from versions written to an ODT file, then reads the report text and
 * the status word back through the value and status helpers of OnlineChecksTest. Each case writes
 * the three versions, points Utils_ODTSystems at their directory and builds a new
 * Model_BrowserVersion, so every assertion reflects only the versions of the latest withVersions
 * call.
 */
package com.lanvebex.manageddsls_checker;

import static com.lanvebex.manageddsls_checker.OnlineChecksTest.status;
import static com.lanvebex.manageddsls_checker.OnlineChecksTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.manageddsls_checker.model.Model_BrowserVersion;
import com.lanvebex.manageddsls_checker.utils.Utils_ODTSystems;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class BrowserVersionTest {

    /**
     * The keys F_Version, G_Version and E_Version carry the Firefox, Chrome and Edge versions in
     * that argument order. The file is overwritten in the same directory at each call. "unknown"
     * is the word Utils_BrowserVersion stores when a registry value is missing.
     */
    static Model_BrowserVersion withVersions(String firefox, String chrome, String edge) throws Exception {
        Path odt = Files.createDirectories(StandIns.TARGET.resolve("odt-browsers"));
        Files.writeString(odt.resolve("ODTBrowserVersion.json"), String.format(
                "{\"F_Version\":\"%s\",\"G_Version\":\"%s\",\"E_Version\":\"%s\"}", firefox, chrome, edge));
        Utils_ODTSystems.setODTDirPath(odt.toString());
        return new Model_BrowserVersion();
    }

    @Test
    void versionsAreComparedWithTheSpecification() throws Exception {
        Model_BrowserVersion model = withVersions("140.1.0", "139.0.7258.66", "140.0.1000.1");
        String value = value(model);
        assertTrue(value.contains("Browser Name: Mozilla Firefox<br>Browser Version: 140.1.0<br>Version is compliant"), value);
        assertTrue(value.contains("Browser Name: Google Chrome<br>Browser Version: 139.0.7258.66<br>Version is compliant"), value);
        assertTrue(value.contains("Browser Name: Microsoft Edge<br>Browser Version: 140.0.1000.1<br>Version is compliant"), value);
        assertEquals("ok", status(model));

        // Firefox and Chrome below the specification are each marked not compliant. Edge at
        // "unknown" is left out of the report altogether, and one non-compliant browser is enough
        // to turn the status to ko.
        model = withVersions("115.0", "120.0.6099.1", "unknown");
        value = value(model);
        assertTrue(value.contains("Browser Version: 115.0<br>Version is not compliant"), value);
        assertTrue(value.contains("Browser Version: 120.0.6099.1<br>Version is not compliant"), value);
        assertTrue(!value.contains("Microsoft Edge"), value);
        assertEquals("ko", status(model));
    }

    @Test
    void aLowerMinorVersionIsCompliantWithARecommendation() throws Exception {
        // The first three parts match the recommendation but the last part is 5 against 66. It is
        // still compliant and ok, with a notice quoting the recommended version.
        Model_BrowserVersion model = withVersions("unknown", "139.0.7258.5", "unknown");
        String value = value(model);
        assertTrue(value.contains("Version is compliant<br>Notice that recommended version is \"139.0.7258.66\""), value);
        assertEquals("ok", status(model));
    }

    @Test
    void aVersionOfAnotherLengthOrUnreadableIsJudgedAloneAndTheNextBrowserStillCompared() throws Exception {
        Model_BrowserVersion model = withVersions("unknown", "139.0.7258", "139.0.3405.86");
        String value = value(model);
        assertTrue(value.contains("Browser Version: 139.0.7258<br>Version is compliant<br>Notice that recommended version"), value);
        assertTrue(value.contains("Browser Version: 139.0.3405.86<br>Version is compliant"), value);

        // A non-numeric part makes Chrome not compliant without stopping the comparison, since
        // Edge after it is still judged compliant.
        model = withVersions("unknown", "139.0.beta", "139.0.3405.86");
        value = value(model);
        assertTrue(value.contains("Browser Version: 139.0.beta<br>Version is not compliant"), value);
        assertTrue(value.contains("Browser Version: 139.0.3405.86<br>Version is compliant"), value);
    }

    @Test
    void noBrowserFound() throws Exception {
        Model_BrowserVersion model = withVersions("unknown", "unknown", "unknown");
        assertTrue(value(model).startsWith("No browser has been found"));
        assertEquals("ko", status(model));
    }
}
