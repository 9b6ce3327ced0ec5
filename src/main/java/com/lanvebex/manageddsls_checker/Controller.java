package com.lanvebex.manageddsls_checker;

import com.lanvebex.manageddsls_checker.model.AbstractModel;
import com.lanvebex.manageddsls_checker.model.Model_BrowserVersion;
import com.lanvebex.manageddsls_checker.model.Model_DSLS;
import com.lanvebex.manageddsls_checker.model.Model_DSLicSrv;
import com.lanvebex.manageddsls_checker.model.Model_NetworkPerformances;
import com.lanvebex.manageddsls_checker.model.Model_PacketLoss;
import com.lanvebex.manageddsls_checker.model.Model_SSLServer;
import com.lanvebex.manageddsls_checker.utils.Utils_NetworkConfigureConnection;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller
 * runs the checks in order and hands their results to the view
 */
public class Controller {
    private static final Logger logger = LoggerFactory.getLogger(Controller.class);

    /**
     * Controller class constructor: no work, the options are not read yet
     */
    public Controller() {
    }

    /**
     * Configures the network connection, then runs each check one after the other:
     * the checks read each other's statics, so the order is fixed
     */
    public void loadModels() throws IOException {
        Utils_NetworkConfigureConnection.configure(new URL("https://www.3ds.com"));
        List<Callable<AbstractModel>> checks = List.of(Model_NetworkPerformances::new, Model_DSLS::new,
                Model_PacketLoss::new, Model_SSLServer::new, Model_BrowserVersion::new, Model_DSLicSrv::new);
        for (Callable<AbstractModel> check : checks) {
            try {
                AbstractModel model = check.call();
                model.update();
                _models.add(model);
            } catch (Exception e) {
                logger.error("Exception: " + e.getMessage());
                logger.error("", e.fillInStackTrace());
            }
        }
    }

    /**
     * Builds the html report and the zip, then the csv of the check results
     */
    public void displayView() throws Exception {
        View view = new View();
        view.initializeView();
        for (AbstractModel model : _models) {
            view.fillViewWithData(model.getCheckName(), model.getSpecifications(), model.getCheckValue(), model.getCheckStatus());
        }
        view.setGlobalStatus(AbstractModel._globalStatus);
        view.setGlobalBrowserStatus(AbstractModel._browserGlobalStatus);
        view.finalizeView();
        writeCSV();
    }

    /**
     * Writes one row per reported check: its title and its status word (ok, ko, warning)
     */
    private void writeCSV() throws IOException {
        String computerName = InetAddress.getLocalHost().getHostName();
        String filename = System.getProperty("java.io.tmpdir") + "ManagedDSLS" + File.separator + computerName + ".csv";
        Pattern title = Pattern.compile("<div>(.*?)</div>");
        try (CSVPrinter printer = new CSVPrinter(new FileWriter(filename), CSVFormat.DEFAULT.withHeader("Check", "Status"))) {
            for (AbstractModel model : _models) {
                Matcher matcher = title.matcher(model.getCheckName());
                String status = model.getCheckStatus().get("1").get(0).keySet().iterator().next();
                printer.printRecord(matcher.find() ? matcher.group(1) : model.getCheckName(), status);
            }
        }
        logger.debug("CSV written: {}", filename);
    }

    private final List<AbstractModel> _models = new ArrayList<>();
}
