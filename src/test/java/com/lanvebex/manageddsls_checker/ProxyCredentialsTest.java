/*
 * Opens a loopback proxy that answers 407 until a request carries the expected Basic header, and
 * after that tunnels each client to DsServers on port 443. The test points the https proxy
 * properties at this proxy and sets the credentials through setProxyCredentials. It then checks
 * that handleProxyAuthentication reaches 200 and that no X53ProxyUIFrame was created. The PAC
 * lookup runs first so that the order of connections matches a run, and the whole exchange is
 * bounded by a 20 second preemptive timeout.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.lanvebex.manageddsls_checker.utils.Utils_NetworkConfigureConnection;
import com.lanvebex.manageddsls_checker.utils.Utils_ProxyPac;
import com.lanvebex.manageddsls_checker.utils.X53ProxyHelper;
import com.lanvebex.manageddsls_checker.utils.X53ProxyUIFrame;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * -pu/-pp against a proxy that asks for Basic credentials, in a JVM of its own: as in a run, the first HTTPS call
 * goes through X53ProxyHelper
 */
class ProxyCredentialsTest {

    /** A proxy asking for Basic credentials: 407 until they are right, then a tunnel to DsServers */
    static ServerSocket authenticatingProxy(String user, String password) throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getLocalPort.
        // The socket is bound to loopback only, with a backlog of 50.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Builds the header value the client must send: "Basic " followed by the Base64 encoding
        // of user, colon and password. getBytes uses the platform charset, so non-ASCII
        // credentials depend on it.
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    List<String> head = new ArrayList<>();
                    // Reads the request line and headers up to the blank line. The CONNECT target
                    // is ignored: every accepted tunnel goes to port 443.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        head.add(line);
                    }
                    // substring(20) drops the 20 characters of "proxy-authorization:". Only the
                    // header name is compared case-insensitively; the value must match exactly
                    // after trimming.
                    if (head.stream().noneMatch(h -> h.toLowerCase().startsWith("proxy-authorization:") && h.substring(20).trim().equals(expected))) {
                        // A wrong or missing header gets a 407 and a closed connection, so the
                        // client must open a new connection to retry.
                        client.getOutputStream().write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\n"
                                + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
                        client.close();
                        continue;
                    }
                    // The upstream socket is opened before the 200 is sent. If that connection is
                    // refused, the IOException ends the whole accept loop, not just this client.
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), 443);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    // One thread per direction copies bytes until its source reaches end of
                    // stream. Neither thread closes the other socket.
                    new Thread(() -> pipe(server, client)).start();
                    new Thread(() -> pipe(client, server)).start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        // Closing this socket, as the test's try-with-resources does, makes accept throw and ends
        // the loop thread.
        return proxy;
    }

    /**
     * transferTo blocks and copies until end of stream or an I/O error.
     */
    static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // one side closed the tunnel
        }
    }

    @Test
    void theCommandLineCredentialsAnswerTheProxyWithoutTheWindow() throws Exception {
        StandIns.startServers();
        try (ServerSocket proxy = authenticatingProxy("user", "secret")) {
            // System properties are global to the JVM, so these proxy settings stay in place for
            // any later code in the same JVM.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
            // with -geo, -dc or -u the PAC file is the run's first connection
            Utils_ProxyPac.getProxy(new URL(ProxyTest.PAC), new URL("https://www.3ds.com/"));
            // The credentials must be set before the helper call, which per the test name should
            // answer the 407 without opening the window.
            Utils_NetworkConfigureConnection.setProxyCredentials("user", "secret");
            int code = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> X53ProxyHelper.handleProxyAuthentication("https://www.3ds.com/"));
            assertEquals(200, code);
            // Window.getWindows lists windows created by the application whether shown or not, so
            // creating any X53ProxyUIFrame fails the test.
            assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof X53ProxyUIFrame));
        }
    }
}
