/*
 * Starts DsServers and rewrites the registry file once, then runs the geolocation warning and four
 * check models one after another in @Order sequence. Each model test goes through value, which
 * runs update and takes the first message under key "1", and status, which takes the first status
 * key under the same key. The second test also asserts the Geo, the licensing host name and two
 * flags held in static fields. The third test's expected message names the same "Europe" Geo that
 * the second test found.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.manageddsls_checker.model.AbstractModel;
import com.lanvebex.manageddsls_checker.model.Model_DSLS;
import com.lanvebex.manageddsls_checker.model.Model_NetworkPerformances;
import com.lanvebex.manageddsls_checker.model.Model_PacketLoss;
import com.lanvebex.manageddsls_checker.model.Model_SSLServer;
import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The checks in the Controller's order against DsServers: each reads the statics the one before it set
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineChecksTest {

    /**
     * Runs once before any test, because the servers must be listening before the first check
     * connects. registry() with no rows writes target/registry.txt as an unchanged copy of
     * stubs/registry.txt.
     */
    @BeforeAll
    static void servers() throws Exception {
        StandIns.startServers();
        StandIns.registry();
    }

    /**
     * update must run before getCheckValue is read. The first string under key "1" is the message
     * that the assertions compare word for word.
     */
    static String value(AbstractModel model) {
        model.update();
        return model.getCheckValue().get("1").get(0);
    }

    /**
     * Does not call update, so it must follow value on the same model. The result is the first key
     * given by the first status map's key set iterator, for example "ok".
     */
    static String status(AbstractModel model) {
        return model.getCheckStatus().get("1").get(0).keySet().iterator().next();
    }

    @Test
    @Order(1)
    void geolocationAnswersSoNoWarningShows() {
        // Ordered first. The assertion only needs getIsUrlAccessible to contain "true", not to
        // equal it.
        new Default_DC_Warning().checkGeolocationAccess();
        assertTrue(Default_DC_Warning.getIsUrlAccessible().contains("true"));
    }

    @Test
    @Order(2)
    void networkPerformancesMeasuredOnTheGeoOfTheLocationPass() {
        Model_NetworkPerformances model = new Model_NetworkPerformances();
        String value = value(model);
        assertTrue(value.startsWith("Network latency and bandwidth values are as expected"), value);
        assertEquals("ok", status(model));
        // These static fields keep the Geo and licensing host after update returns. The expected
        // Model_DSLS message in the next test names the same "Europe" Geo.
        assertEquals("Europe", Model_NetworkPerformances._dc);
        assertEquals("eu1-licensing-3.3dexperience.3ds.com", Model_NetworkPerformances._hostnameDSLS);
        assertFalse(Utils_ReadDataCenterInfo.defaultdc);
        assertTrue(AbstractModel._npStatus);
    }

    @Test
    @Order(3)
    void connectionToManagedDslsSucceeds() throws Exception {
        Model_DSLS model = new Model_DSLS();
        assertEquals("Connection to Managed DSLS service for \"Europe\" Geo succeeded", value(model));
        assertEquals("ok", status(model));
    }

    @Test
    @Order(4)
    void packetLossIsMeasuredThroughPaping() throws Exception {
        Model_PacketLoss model = new Model_PacketLoss();
        // The expected text is compared exactly, so any change to the message format fails here
        // even when no packets are lost.
        assertEquals("Packet Loss: 0%", value(model));
        assertEquals("ok", status(model));
    }

    @Test
    @Order(5)
    void revocationServersOfTheCertificateAreAccessible() {
        Model_SSLServer model = new Model_SSLServer();
        // Compares the full sentence. The status check only reads the model that value has already
        // updated.
        assertEquals("Secure socket layer certificate revocation servers are accessible.", value(model));
        assertEquals("ok", status(model));
    }
}
