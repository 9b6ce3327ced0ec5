/*
 * Covers how a proxy is found and answered. The tests read the PAC URL from the registry file,
 * check the proxy the PAC script returns for each target URL, check the credentials the
 * authenticator returns after the proxy window, and check that the loop ends when a server keeps
 * returning 401. PAC fetches reach DsServers, which is started once for the class. The window test
 * shows a real frame, so it needs a display.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.lanvebex.manageddsls_checker.utils.Utils_NetworkConfigureConnection;
import com.lanvebex.manageddsls_checker.utils.Utils_ProxyPac;
import com.lanvebex.manageddsls_checker.utils.X53ProxyAuthenticator;
import com.lanvebex.manageddsls_checker.utils.X53ProxyHelper;
import com.lanvebex.manageddsls_checker.utils.X53ProxyUIFrame;

import java.io.IOException;
import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProxyTest {

    /**
     * DsServers answers this path with stubs/proxy.pac. ProxyCredentialsTest uses the same
     * constant.
     */
    static final String PAC = "http://localhost/proxy.pac";

    @BeforeAll
    static void servers() throws Exception {
        StandIns.startServers();
    }

    static String proxyFor(String url) throws Exception {
        Proxy proxy = Utils_ProxyPac.getProxy(new URL(PAC), new URL(url));
        return proxy == Proxy.NO_PROXY ? "DIRECT" : proxy.type() + " " + ((InetSocketAddress) proxy.address()).getHostString()
                + ":" + ((InetSocketAddress) proxy.address()).getPort();
    }

    @Test
    void thePacFileOfTheInternetSettingsSetsTheHttpsProxy() throws Exception {
        // Adds one AutoConfigURL row, with the fields key path, value name, type and data
        // separated by |, after the default rows.
        StandIns.registry("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings|AutoConfigURL|REG_SZ|" + PAC);
        assertEquals(PAC, Utils_ProxyPac.getPacFromInternetSettings());
        // From the PAC answer for this URL, configure must leave the https proxy host and port in
        // the system properties.
        Utils_NetworkConfigureConnection.configure(new URL("https://www.3ds.com"));
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("https.proxyPort"));

        // Rewriting the file without the row restores the default registry for later tests, and
        // checks that a missing value reads as an empty string.
        StandIns.registry();
        assertEquals("", Utils_ProxyPac.getPacFromInternetSettings());
    }

    @Test
    void thePacScriptAnswerBecomesTheProxy() throws Exception {
        // The licensing host goes through the proxy. A look-alike host with an extra suffix, a
        // dotless intranet name and a private 10.x address all stay direct.
        assertEquals("HTTP 127.0.0.1:3128", proxyFor("https://eu1-licensing-3.3dexperience.3ds.com/"));
        assertEquals("DIRECT", proxyFor("https://www.3ds.com.example.org/"));
        assertEquals("DIRECT", proxyFor("http://intranet/"));
        assertEquals("DIRECT", proxyFor("https://10.1.2.3/"));
    }

    @Test
    void theAuthenticatorGivesBackTheCredentialsEnteredInTheProxyWindow() throws Exception {
        X53ProxyUIFrame frame = new X53ProxyUIFrame(new Object());
        frame.pack();
        frame.setVisible(true);
        // JPasswordField is a JTextField subclass, so it is excluded here to reach the user name
        // field.
        StandIns.find(frame, JTextField.class, f -> !(f instanceof JPasswordField)).orElseThrow().setText("jdoe");
        StandIns.find(frame, JPasswordField.class, f -> true).orElseThrow().setText("s3cret");
        StandIns.press(frame, "Ok");
        // press only queues the click, so this polls up to 100 times 50 ms, about 5 seconds, for
        // isOkPressed.
        for (int i = 0; i < 100 && !frame.isOkPressed(); i++) {
            Thread.sleep(50);
        }
        // The authenticator is built after the window was confirmed, and it is installed as the
        // JVM default so that requestPasswordAuthentication reaches it.
        X53ProxyAuthenticator.setProxyAuthenticator();
        Authenticator.setDefault(X53ProxyAuthenticator.getProxyAuthenticator());
        // Asks with RequestorType.PROXY, as an HTTP proxy on port 3128 would.
        PasswordAuthentication credentials = Authenticator.requestPasswordAuthentication("proxy", null, 3128, "http", "", "basic",
                null, RequestorType.PROXY);
        assertEquals("jdoe", credentials.getUserName());
        assertEquals("s3cret", new String(credentials.getPassword()));
        // a server asking for authentication does not get the proxy credentials
        assertNull(Authenticator.requestPasswordAuthentication("www.3ds.com", null, 443, "https", "", "basic",
                new URL("https://www.3ds.com/"), RequestorType.SERVER));
    }

    @Test
    void aServerThatKeepsAnsweringUnauthorizedEndsTheAuthentication() throws Exception {
        // A loopback server that answers every request with 401 and closes the connection. Closing
        // the server socket when the try block ends makes accept throw, which returns from the
        // thread.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        // Reads up to 4096 bytes of the request, without parsing them, before
                        // replying.
                        client.getInputStream().read(new byte[4096]);
                        client.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                    } catch (IOException closed) {
                        return;
                    }
                }
            }).start();
            URL url = new URL("http://127.0.0.1:" + server.getLocalPort() + "/");
            // NO_PROXY keeps any proxy settings in this JVM away from the call. The 10 second
            // preemptive timeout fails the test if the helper never stops retrying.
            int code = assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> X53ProxyHelper.doProxyAuthentication((HttpURLConnection) url.openConnection(Proxy.NO_PROXY), url));
            assertEquals(401, code);
        }
    }
}
