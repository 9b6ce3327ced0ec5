/*
 * Runs the checks and builds the outputs the way Main does, then checks the HTML report, its zip
 * copy and the CSV written under the temporary ManagedDSLS directory. The licensing file and the
 * servers are prepared first so that all six checks pass and the report shows the congratulation
 * text.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

class ControllerTest {

    /** Runs the checks and builds the view as Main does, and returns the report */
    static String run() throws Exception {
        Controller controller = new Controller();
        controller.loadModels();
        controller.displayView();
        // The report path joins java.io.tmpdir and ManagedDSLS with no separator, the same way
        // Controller.writeCSV builds its CSV path.
        return StandIns.read(Path.of(System.getProperty("java.io.tmpdir") + "ManagedDSLS",
                "ManagedDSLSEligibility_" + InetAddress.getLocalHost().getHostName() + ".html"));
    }

    @Test
    void theWholeRunWritesTheReportTheZipAndTheCsvOfTheSixChecks() throws Exception {
        StandIns.startServers();
        StandIns.registry();
        Path licenses = Path.of(System.getenv("DSLS_CONFIG"));
        Files.createDirectories(licenses);
        Files.writeString(licenses.resolve("DSLicSrv.txt"), "eu1-licensing-3.3dexperience.3ds.com:443");

        String report = run();
        String computer = InetAddress.getLocalHost().getHostName();
        Path dir = Path.of(System.getProperty("java.io.tmpdir") + "ManagedDSLS");
        // Listed in the order of Controller.loadModels, which the CSV rows follow since writeCSV
        // walks the same model list.
        List<String> checks = List.of("Network Performances", "Connection to Managed DSLS", "Packet Loss",
                "Connection to SSL Certificate Revocation Servers", "Browser", "License Client Configuration");
        for (String check : checks) {
            assertTrue(report.contains("<div>" + check + "</div>"), check);
        }
        assertTrue(report.contains("Congratulations!"), "global status");
        assertTrue(Files.exists(dir.resolve("style.css")));

        try (ZipFile zip = new ZipFile(dir.resolve("zipfile").resolve("ManagedDSLS_" + computer + ".zip").toFile())) {
            String zipped = new String(zip.getInputStream(zip.getEntry("ManagedDSLS_" + computer + ".html")).readAllBytes());
            assertTrue(zipped.contains("<div>License Client Configuration</div>"));
            // The zipped HTML carries style.css inline inside a style tag, compared after
            // stripping surrounding whitespace.
            assertTrue(zipped.contains("<style>" + StandIns.read(dir.resolve("style.css")).strip()));
        }

        List<String> csv = Files.readAllLines(dir.resolve(computer + ".csv"));
        assertEquals("Check,Status", csv.get(0));
        // One header row plus one row per check; each title is the text writeCSV takes from the
        // div of the check name.
        assertEquals(7, csv.size());
        for (int i = 0; i < checks.size(); i++) {
            assertEquals(checks.get(i) + ",ok", csv.get(i + 1));
        }
    }
}
