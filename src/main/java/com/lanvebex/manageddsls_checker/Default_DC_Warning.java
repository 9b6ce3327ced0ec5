package com.lanvebex.manageddsls_checker;

import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warns the user when none of the geolocation services can be reached:
 * the computations are then done with the default "Europe" Geo datacenter
 */
public class Default_DC_Warning {

    private static final Logger logger = LoggerFactory.getLogger(Default_DC_Warning.class);

    /**
     * Every answer of the geolocation services, "true" or "false"
     */
    private static String _isUrlAccessible = "";

    public static String getIsUrlAccessible() {
        return _isUrlAccessible;
    }

    public static void setIsUrlAccessible(String isUrlAccessible) {
        _isUrlAccessible += " " + isUrlAccessible;
    }

    /**
     * Asks the geolocation services (which also loads the location the datacenter
     * choice reads later) and warns when none answered
     */
    public void checkGeolocationAccess() {
        new Utils_ReadDataCenterInfo().getLocationDataFromIPService();
        if (!_isUrlAccessible.contains("true")) {
            logger.info("Geolocation URL is not accessible: computations are done with the default \"Europe\" Geo datacenter");
            if (!Main.silentmode) {
                String message = "All computations will be done with the default \"Europe\" Geo datacenter,\n"
                        + "as the geolocation URL (https://geolocation-db.com/json/) can't be reached.\n\n"
                        + "Use the option -dc, -u or -geo to set the Geo datacenter or the location explicitly.";
                JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
