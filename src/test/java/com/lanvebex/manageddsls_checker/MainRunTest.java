/*
 * Calls main of WindowsHost by reflection on a second thread while the test thread answers the
 * update notice. It then checks the files copied to the -p directory and the report left in the
 * temporary directory.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * A silent run from Main, as stubs/run.sh starts it: the update notice answered NO, then -p copies the outputs
 */
class MainRunTest {

    @Test
    void aSilentRunCarriesTheUpdateNoticeAndCopiesTheZipAndTheCsv() throws Exception {
        StandIns.startServers();
        StandIns.registry();
        Path out = StandIns.TARGET.resolve("copy");
        // Emptied first so the copied zip and CSV can only come from this run.
        FileUtils.deleteDirectory(out.toFile());
        Thread run = new Thread(() -> {
            try {
                Class.forName("WindowsHost").getMethod("main", String[].class)
                        .invoke(null, (Object) new String[] { "-accept", "-silent", "-p", out.toString() });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        run.start();
        StandIns.press(StandIns.window("A newer version"), "NO");
        run.join(120000);
        // join returns after its 120 second limit even if the run is stuck, so the thread must be
        // checked as finished.
        assertFalse(run.isAlive());

        String computer = InetAddress.getLocalHost().getHostName();
        assertTrue(Files.exists(out.resolve("ManagedDSLS_" + computer + ".zip")));
        assertEquals(7, Files.readAllLines(out.resolve(computer + ".csv")).size());
        String report = StandIns.read(Path.of(System.getProperty("java.io.tmpdir"), "ManagedDSLS", "ManagedDSLSEligibility_" + computer + ".html"));
        // Answering NO still leaves the notice of a newer version in the report.
        assertTrue(report.contains("More recent than (v12.1) is downloadable"));
    }
}
