package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * A computer whose name does not resolve: this JVM's hosts file lacks it
 */
class UnresolvedComputerNameTest {

    static {
        // Set in a static block so it is in place before the first name lookup in this JVM.
        System.setProperty("jdk.net.hosts.file", "stubs/hosts");
    }

    @Test
    void theReportIsStillWrittenUnderTheLoopbackName() throws Exception {
        View view = new View();
        view.initializeView();
        view.finalizeView();
        // java.io.tmpdir is joined without a separator, so this relies on it ending with one.
        assertTrue(Files.exists(Path.of(System.getProperty("java.io.tmpdir") + "ManagedDSLS", "ManagedDSLSEligibility_localhost.html")));
    }
}
