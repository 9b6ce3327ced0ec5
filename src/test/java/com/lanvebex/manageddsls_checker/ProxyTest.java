package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.manageddsls_checker.utils.Utils_NetworkConfigureConnection;
import com.lanvebex.manageddsls_checker.utils.Utils_ProxyPac;
import com.lanvebex.manageddsls_checker.utils.X53ProxyAuthenticator;
import com.lanvebex.manageddsls_checker.utils.X53ProxyUIFrame;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProxyTest {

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
        StandIns.registry("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings|AutoConfigURL|REG_SZ|" + PAC);
        assertEquals(PAC, Utils_ProxyPac.getPackFromInternetSettings());
        Utils_NetworkConfigureConnection.configure(new URL("https://www.3ds.com"));
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("https.proxyPort"));

        StandIns.registry();
        assertEquals("", Utils_ProxyPac.getPackFromInternetSettings());
    }

    @Test
    void thePacScriptAnswerBecomesTheProxy() throws Exception {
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
        StandIns.find(frame, JTextField.class, f -> !(f instanceof JPasswordField)).orElseThrow().setText("jdoe");
        StandIns.find(frame, JPasswordField.class, f -> true).orElseThrow().setText("s3cret");
        StandIns.press(frame, "Ok");
        for (int i = 0; i < 100 && !frame.isOkPressed(); i++) {
            Thread.sleep(50);
        }
        X53ProxyAuthenticator.setProxyAuthenticator();
        Authenticator.setDefault(X53ProxyAuthenticator.getProxyAuthenticator());
        PasswordAuthentication credentials = Authenticator.requestPasswordAuthentication("proxy", null, 3128, "http", "", "basic");
        assertEquals("jdoe", credentials.getUserName());
        assertEquals("s3cret", new String(credentials.getPassword()));
    }
}
