/*
 * Covers two failure paths of a check. One throws while being built, which loadModels logs and
 * leaves out while the later checks still run. The other throws inside update, which must still
 * leave the global status false.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.manageddsls_checker.model.AbstractModel;
import com.lanvebex.manageddsls_checker.model.Model_NetworkPerformances;
import com.lanvebex.manageddsls_checker.utils.Utils_ODTSystems;
import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ControllerThrowingCheckTest {

    @Test
    void aCheckWhoseConstructorThrowsIsLeftOutWhileTheOthersRun() throws Exception {
        StandIns.startServers();
        StandIns.registry();
        // the network check measured on the host of an ODT file leaves the DSLS host unset: Model_DSLS cannot build its URL
        Path odt = Files.createDirectories(StandIns.TARGET.resolve("odt-throwing"));
        Files.writeString(odt.resolve("ODTNetworkPerformances.json"),
                "{\"schema\":\"https\",\"hostname\":\"eu1-licensing-3.3dexperience.3ds.com\",\"port\":\"443\",\"uri\":\"\"}");
        Utils_ODTSystems.setODTDirPath(odt.toString());
        // Model_NetworkPerformances._hostnameDSLS is a static the next check reads, set here
        // before the run starts.
        Model_NetworkPerformances._hostnameDSLS = "[unset";

        String report = ControllerTest.run();
        assertFalse(report.contains("<div>Connection to Managed DSLS</div>"));
        // Packet Loss comes after the dropped check in the fixed order, so its presence shows the
        // loop went on.
        assertTrue(report.contains("<div>Packet Loss</div>"));
        List<String> csv = Files.readAllLines(Path.of(System.getProperty("java.io.tmpdir") + "ManagedDSLS",
                InetAddress.getLocalHost().getHostName() + ".csv"));
        // Header plus five rows: only the checks that were built reach the CSV.
        assertEquals(6, csv.size());
        assertTrue(csv.contains("Network Performances,ok"));
    }

    @Test
    void aCheckThatFailsHalfwayIsNoPass() throws Exception {
        // an ODT port given as a number: the network check cannot read it
        Path odt = Files.createDirectories(StandIns.TARGET.resolve("odt-number"));
        Files.writeString(odt.resolve("ODTNetworkPerformances.json"),
                "{\"schema\":\"https\",\"hostname\":\"eu1-licensing-3.3dexperience.3ds.com\",\"port\":443,\"uri\":\"\"}");
        Utils_ODTSystems.setODTDirPath(odt.toString());
        Utils_ReadDataCenterInfo.setCountry("FRA"); // as -geo Europe does: no geolocation call
        // Set to true first, so the assertion below can only pass if update itself cleared the
        // flag.
        AbstractModel._globalStatus = true;

        // Called directly rather than through loadModels, so the ClassCastException from the
        // numeric port reaches the test instead of being logged.
        assertThrows(ClassCastException.class, new Model_NetworkPerformances()::update);
        assertFalse(AbstractModel._globalStatus);
    }
}
