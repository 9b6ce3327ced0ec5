/*
 * Starts Main in a child JVM on the test classpath with one option. It collects the merged output
 * and error streams until a line contains the given marker.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;

/**
 * Main ends these runs with System.exit once their window is closed: they run in a process of their own
 */
class HelpTest {

    static String output(String option, String until) throws Exception {
        Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                Main.class.getName(), option).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.append(line).append('\n');
                // The marker is the last row of the usage table, so reading stops once the table
                // is complete. destroyForcibly in the finally ends the child even if reading
                // fails.
                if (line.contains(until)) {
                    break;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return output.toString();
    }

    @Test
    void helpAndAnUnknownOptionPrintTheUsageTable() throws Exception {
        String help = output("-h", "-u,--userlocation");
        assertTrue(help.contains("usage: managedDSLS [-accept] [-d] [-dc] [-eu] [-f <ENCRYPTED FILE PATH>]"), help);

        // An unknown option prints a notice before the same usage table.
        String unknown = output("-x", "-u,--userlocation");
        assertTrue(unknown.contains("Unknown argument, please refer to the following table"), unknown);
        assertTrue(unknown.contains("usage: managedDSLS"), unknown);
    }
}
