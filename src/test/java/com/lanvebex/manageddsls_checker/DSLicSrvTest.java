/*
 * Exercises the license client configuration check against the files found in the DSLS_CONFIG
 * directory. Each case rebuilds that directory with exactly the named files, all holding the same
 * host and port line.
 */
package com.lanvebex.manageddsls_checker;

import static com.lanvebex.manageddsls_checker.OnlineChecksTest.status;
import static com.lanvebex.manageddsls_checker.OnlineChecksTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.manageddsls_checker.model.Model_DSLicSrv;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * DSLS_CONFIG names target/licenses for the test JVM
 */
class DSLicSrvTest {

    static Path licenses(String... files) throws Exception {
        Path dir = Path.of(System.getenv("DSLS_CONFIG"));
        // Deleting first keeps files from an earlier test, such as the DSLicSrv.txt that
        // ControllerTest writes, out of this case.
        FileUtils.deleteDirectory(dir.toFile());
        Files.createDirectories(dir);
        for (String file : files) {
            Files.writeString(dir.resolve(file), "eu1-licensing-3.3dexperience.3ds.com:443");
        }
        return dir;
    }

    @Test
    void aReadableDSLicSrvTxtIsAsExpected() throws Exception {
        licenses("DSLicSrv.txt");
        Model_DSLicSrv model = new Model_DSLicSrv();
        assertTrue(value(model).startsWith("All values for DSLicSrv.txt are as expected."));
        assertEquals("ok", status(model));
    }

    @Test
    void aMissingFileOrAnExtraExtensionFails() throws Exception {
        // An empty directory gives the not-found message and ko.
        licenses();
        Model_DSLicSrv model = new Model_DSLicSrv();
        assertTrue(value(model).startsWith("DSLicSrv.txt file not found"));
        assertEquals("ko", status(model));

        // A doubled extension is told apart from a missing file: it gets its own extension
        // message, still with ko.
        licenses("DSLicSrv.txt.txt");
        model = new Model_DSLicSrv();
        assertTrue(value(model).startsWith("DSLicSrv.txt file exist, but the file extension is not as per the requirement"));
        assertEquals("ko", status(model));
    }
}
