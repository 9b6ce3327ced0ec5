/*
 * Checks the datacenter chosen from a geolocation answer, with servers started on a GeoIP table
 * that places this machine in Texas. The cases run in a fixed order because the second one sets
 * the country directly.
 */
package com.lanvebex.manageddsls_checker;

import static com.lanvebex.manageddsls_checker.OnlineChecksTest.status;
import static com.lanvebex.manageddsls_checker.OnlineChecksTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.manageddsls_checker.model.Model_NetworkPerformances;
import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GeoDatacenterTest {

    @BeforeAll
    static void serversLocatingThisMachineInTexas() throws Exception {
        Path geoip = StandIns.TARGET.resolve("geoip-texas.csv");
        // Both the IPv4 loopback range and the IPv6 loopback address are mapped, so the lookup
        // matches whichever one the request comes from.
        Files.writeString(geoip, "cidr,country,state\n127.0.0.0/8,US,Texas\n::1/128,US,Texas\n");
        StandIns.startServers(geoip.toString());
    }

    @Test
    @Order(1)
    void aUsLocationGoesToTheDatacenterOfItsState() {
        Utils_ReadDataCenterInfo info = new Utils_ReadDataCenterInfo();
        // The first entry of the first group is the selected tenant. A US state picks its regional
        // datacenter and DSLS host, and defaultdc stays false since the geolocation answered.
        JSONObject tenant = (JSONObject) info.getDatacenters().get(0).get(0);
        assertEquals("US East", tenant.get("datacenter"));
        assertEquals("use1-licensing-3.3dexperience.3ds.com", tenant.get("hostname_DSLS"));
        assertFalse(Utils_ReadDataCenterInfo.defaultdc);
    }

    @Test
    @Order(2)
    void aCountryWithoutDatacenterIsReported() {
        // A country code with no datacenter, set without any geolocation call, makes the network
        // check report that none is available yet.
        Utils_ReadDataCenterInfo.setCountry("ATA");
        Model_NetworkPerformances model = new Model_NetworkPerformances();
        String value = value(model);
        assertTrue(value.startsWith("There is no datacenter available for your location yet"), value);
        assertEquals("ko", status(model));
    }
}
