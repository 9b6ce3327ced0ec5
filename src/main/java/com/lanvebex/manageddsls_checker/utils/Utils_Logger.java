/*
 * Sets up logback's root logger for the checker and reads back its encrypted traces. The setters
 * only store options; activate applies the trace level and attaches a file appender at most once,
 * so the setters must be called before it. With encryption on, each log event is AES-encrypted on
 * its own and written as one Base64 line. decrypt undoes this line by line with the same key.
 */
package com.lanvebex.manageddsls_checker.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.encoder.Encoder;
import ch.qos.logback.core.encoder.EncoderBase;

/**
 * Utils_Logger
 * sets the trace level, writes the debug traces to a file (encrypted unless -z)
 * and decrypts a trace file (-f, -o)
 */
public class Utils_Logger {
    private static final Logger logger = LoggerFactory.getLogger(Utils_Logger.class);

    public Utils_Logger() {
        // The field initializers run before this body, so the root level starts at the default
        // INFO.
        getRootLogger().setLevel(_traceLevel);
    }

    public void setTraceLevel(Level level) {
        _traceLevel = level;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }

    public void setEncryptedFilePath(String encryptedFilePath) {
        _encryptedFilePath = encryptedFilePath;
    }

    public void setDecryptedFilePath(String decryptedFilePath) {
        _decryptedFilePath = decryptedFilePath;
    }

    public void setEncrypt(Boolean encrypt) {
        _encrypt = encrypt;
    }

    /**
     * Applies the trace level and, with -d or -l, adds the trace file once
     */
    public void activate() {
        ch.qos.logback.classic.Logger root = getRootLogger();
        root.setLevel(_traceLevel);
        // Returns without attaching a file when one is already attached, which avoids duplicate
        // output on repeated calls. It also returns when the level is not DEBUG and no path was
        // given, so a path alone turns on the file at any level.
        if (_fileAppender != null || (_traceLevel != Level.DEBUG && _filePath.isEmpty())) {
            return;
        }
        LoggerContext context = root.getLoggerContext();
        // Without a path, the file goes to a fixed name under the trace directory.
        String file = _filePath.isEmpty() ? _traceDir + File.separator + "ManagedDSLSEligibility_traces.log" : _filePath;
        Encoder<ILoggingEvent> encoder;
        if (_encrypt) {
            encoder = new EncryptingEncoder(layout(context));
        } else {
            PatternLayoutEncoder plain = new PatternLayoutEncoder();
            plain.setPattern(_pattern);
            encoder = plain;
        }
        // The encoder needs the context and a start before the appender can use it, and the
        // appender starts only after its encoder is set.
        encoder.setContext(context);
        encoder.start();
        _fileAppender = new FileAppender<>();
        _fileAppender.setContext(context);
        _fileAppender.setName("TRACES");
        _fileAppender.setFile(file);
        _fileAppender.setEncoder(encoder);
        _fileAppender.start();
        root.addAppender(_fileAppender);
        logger.info("Traces written to {}", file);
    }

    /**
     * Reads the encrypted trace file line by line and writes it as plain text
     */
    public void decrypt() {
        // Without an output path, ".txt" is appended to the input name, so "traces.log" becomes
        // "traces.log.txt".
        String output = _decryptedFilePath.isEmpty() ? _encryptedFilePath + ".txt" : _decryptedFilePath;
        try (BufferedReader reader = new BufferedReader(new FileReader(_encryptedFilePath));
                BufferedWriter writer = new BufferedWriter(new FileWriter(output))) {
            // The transformation string matches the one in encode, so both sides use the same
            // provider default mode and padding.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped; every other line must be exactly one record produced by
                // encode.
                if (!line.isEmpty()) {
                    // A line that fails to decode or decrypt throws and ends the loop; the lines
                    // already written stay in the output because the writer is closed by the try.
                    writer.write(new String(cipher.doFinal(Base64.getDecoder().decode(line)), StandardCharsets.UTF_8));
                    writer.newLine();
                }
            }
            logger.info("Decrypted traces written to {}", output);
        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }
    }

    private static ch.qos.logback.classic.Logger getRootLogger() {
        return (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    }

    private static PatternLayout layout(LoggerContext context) {
        // Encrypted and plain traces share one pattern, so a decrypted file reads like a plain
        // one.
        PatternLayout layout = new PatternLayout();
        layout.setContext(context);
        layout.setPattern(_pattern);
        layout.start();
        return layout;
    }

    /**
     * Turns each formatted log line into one Base64 line of AES-encrypted bytes
     */
    private static class EncryptingEncoder extends EncoderBase<ILoggingEvent> {
        private final PatternLayout _layout;

        EncryptingEncoder(PatternLayout layout) {
            _layout = layout;
        }

        @Override
        public byte[] headerBytes() {
            // Returns no header or footer, so the file holds only encrypted records.
            return null;
        }

        @Override
        public byte[] encode(ILoggingEvent event) {
            // stripTrailing drops the newline that the pattern adds. The line break is then added
            // after encryption, giving one Base64 line per event, and decrypt restores it with
            // newLine.
            String text = _layout.doLayout(event).stripTrailing();
            try {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                return (Base64.getEncoder().encodeToString(encrypted) + "\n").getBytes(StandardCharsets.US_ASCII);
            } catch (Exception e) {
                // On failure, the error goes to logback's status messages and the event is dropped
                // as zero bytes.
                addError("Unable to encrypt the trace", e);
                return new byte[0];
            }
        }

        @Override
        public byte[] footerBytes() {
            return null;
        }
    }

    /**
     * The key is 16 ASCII bytes, which gives AES a 128-bit key; encode and decrypt must use the
     * same one.
     */
    private static final byte[] KEY = "MDSLS-Checker-16".getBytes(StandardCharsets.US_ASCII);
    private static final String _pattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";
    private static final String _traceDir = "C:\\tmp";

    private Level _traceLevel = Level.INFO;
    private String _filePath = "";
    private String _encryptedFilePath = "";
    private String _decryptedFilePath = "";
    private Boolean _encrypt = true;
    /**
     * Stays null until activate attaches the appender, and activate then checks it to avoid a
     * second one.
     */
    private FileAppender<ILoggingEvent> _fileAppender = null;
}
