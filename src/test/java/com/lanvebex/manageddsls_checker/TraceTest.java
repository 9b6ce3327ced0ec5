/*
 * Writes one debug line through Utils_Logger into target/traces, once encrypted and once plain.
 * The encrypted file must not contain the message text. Main, run with -f and -o, must decrypt
 * that file into one that contains the full formatted line.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.manageddsls_checker.utils.Utils_Logger;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;

class TraceTest {

    /**
     * Deletes any earlier file so that the checks read only this run's output. Level, path and
     * encryption are set before activate, and the line is then logged through SLF4J.
     */
    static Path trace(String name, boolean encrypt) throws Exception {
        Path file = StandIns.TARGET.resolve("traces").resolve(name);
        Files.deleteIfExists(file);
        Utils_Logger loggerManager = new Utils_Logger();
        loggerManager.setTraceLevel(Level.DEBUG);
        loggerManager.setFilePath(file.toString());
        loggerManager.setEncrypt(encrypt);
        loggerManager.activate();
        loggerManager.activate();
        LoggerFactory.getLogger(TraceTest.class).debug("trace of " + name);
        return file;
    }

    @Test
    void anEncryptedTraceDecryptsBackThroughMain() throws Exception {
        Path file = trace("encrypted.log", true);
        String written = StandIns.read(file);
        assertFalse(written.contains("trace of"));

        Path out = StandIns.TARGET.resolve("traces").resolve("decrypted.txt");
        Main.main(new String[] { "-f", file.toString(), "-o", out.toString() });
        String decrypted = StandIns.read(out);
        // The expected line includes the level and the logger name shortened to
        // c.l.manageddsls_checker, so a change to the trace pattern fails here.
        assertTrue(decrypted.contains("DEBUG c.l.manageddsls_checker.TraceTest - trace of encrypted.log"), decrypted);
    }

    @Test
    void withoutEncryptionTheTraceIsPlain() throws Exception {
        assertTrue(StandIns.read(trace("plain.log", false)).contains("trace of plain.log"));
    }
}
