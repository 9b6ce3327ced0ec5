/*
 * Runs the checks with no servers started, in a fixed order, because each later case relies on
 * statics set by the earlier ones. The failed geolocation leaves the Europe default in place. The
 * failed network check clears _npStatus, which turns the packet loss check into a skipped warning.
 */
package com.lanvebex.manageddsls_checker;

import static com.lanvebex.manageddsls_checker.OnlineChecksTest.status;
import static com.lanvebex.manageddsls_checker.OnlineChecksTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.manageddsls_checker.model.AbstractModel;
import com.lanvebex.manageddsls_checker.model.Model_DSLS;
import com.lanvebex.manageddsls_checker.model.Model_NetworkPerformances;
import com.lanvebex.manageddsls_checker.model.Model_PacketLoss;
import com.lanvebex.manageddsls_checker.model.Model_SSLServer;
import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import java.awt.Window;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The same checks with DsServers not running: no geolocation, no licensing host, no revocation server
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OfflineTest {

    @BeforeAll
    static void noServers() throws Exception {
        StandIns.registry();
    }

    @Test
    @Order(1)
    void withoutGeolocationTheWarningShowsAndTheRunGoesOnAfterOk() throws Exception {
        // checkGeolocationAccess blocks on a modal warning dialog, so it runs on its own thread
        // while this one finds the window by its text and presses OK.
        Thread check = new Thread(() -> new Default_DC_Warning().checkGeolocationAccess());
        check.start();
        Window warning = StandIns.window("default \"Europe\" Geo datacenter");
        StandIns.press(warning, "OK");
        check.join(10000);
        // The thread ending within the 10 second join shows that OK released it and the run goes
        // on.
        assertTrue(!check.isAlive());
    }

    @Test
    @Order(2)
    void withoutGeolocationTheDefaultEuropeGeoIsUsed() {
        // No geolocation service answered, so the first tenant is the Europe datacenter and
        // defaultdc is set.
        Utils_ReadDataCenterInfo info = new Utils_ReadDataCenterInfo();
        JSONObject tenant = (JSONObject) info.getDatacenters().get(0).get(0);
        assertEquals("Europe", tenant.get("datacenter"));
        assertTrue(Utils_ReadDataCenterInfo.defaultdc);
    }

    @Test
    @Order(3)
    void anUnreachableHostGivesNetworkPerformancesNotAsExpected() {
        Model_NetworkPerformances model = new Model_NetworkPerformances();
        String value = value(model);
        assertTrue(value.startsWith("Network performances (bandwidth and latency values) are NOT as expected"
                + "<br>Unable to compute the network latency and bandwidth values"), value);
        assertEquals("ko", status(model));
        // Both flags are left false, and the next checks read them.
        assertTrue(!AbstractModel._npStatus && !AbstractModel._globalStatus);
    }

    @Test
    @Order(4)
    void connectionToManagedDslsFailsWithTheServerDown() throws Exception {
        Model_DSLS model = new Model_DSLS();
        String value = value(model);
        // The DSLS check names the default Europe Geo and opens with the default datacenter notice
        // because defaultdc was set in the earlier case.
        assertTrue(value.contains("Connection to Managed DSLS service for \"Europe\" Geo failed"), value);
        assertTrue(value.startsWith("All computations are done with default datacenter"), value);
        assertEquals("ko", status(model));
    }

    @Test
    @Order(5)
    void packetLossIsNotDoneAfterFailedNetworkPerformances() throws Exception {
        // Reads the _npStatus cleared by the network case and does no measurement, giving warning
        // rather than ko.
        Model_PacketLoss model = new Model_PacketLoss();
        assertEquals("Packet Loss computation is not done as Bandwidth/Latency is not as per Dassault Syst&egrave;mes prerequisites", value(model));
        assertEquals("warning", status(model));
    }

    @Test
    @Order(6)
    void revocationServersNotAccessibleGiveTheProxyStatusOfTheRegistry() {
        Model_SSLServer model = new Model_SSLServer();
        // Besides the failure, the message reports the proxy state, here no proxy used and proxy
        // settings disabled.
        String value = value(model);
        assertTrue(value.startsWith("Secure socket layer certificate revocation servers are NOT accessible."
                + "<br>No proxy has been used. <br>Proxy settings are disabled"), value);
        assertEquals("ko", status(model));
    }
}
