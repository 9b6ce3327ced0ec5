package com.lanvebex.manageddsls_checker;

import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initialization class for the Geo datacenter location (-dc)
 */
public class DatacenterLocation {

    private static final Logger logger = LoggerFactory.getLogger(DatacenterLocation.class);
    /**
    * Resource listing the Geo datacenters
    */
    private static final String _datacenterFile = "/assets/datacenters.json";

    /**
     * This method reads the datacenters json file and displays them as
     * "CODE:Geo name" in a combo box.
     * The user needs to select a datacenter from this list; the first entry is
     * not accepted as a selection.
     */
    private void askForGeoDatacenterLocation() {
        // The frame is built anew on each call and the method returns once it is shown, before any
        // choice is made, so callers read the code later through getGeoDatacenterLocation.
        final JFrame frame = new JFrame("Select Geo Datacenter");
        /* Create OK button */
        final JButton dc_ok_button = new JButton("OK");
        dc_ok_button.setBounds(200, 25, 75, 25);

        // Index 0 holds this prompt, not a datacenter; the OK listener refuses index 0, so
        // datacenters start at index 1.
        List<String> datacenters = new ArrayList<>();
        datacenters.add("Select Geo Datacenter");
        // Any failure here is only logged. If reading fails before an entry is added, the list
        // holds just the prompt and OK can never be accepted.
        try (InputStream input = Utils_ReadDataCenterInfo.class.getResourceAsStream(_datacenterFile);
                BufferedReader breader = new BufferedReader(new InputStreamReader(input))) {
            for (Object datacenter : (JSONArray) new JSONParser().parse(breader)) {
                // Each entry reads "name:datacenter". Only the text before the first ':' is kept
                // on OK, so the name must not contain ':'.
                datacenters.add(((JSONObject) datacenter).get("name") + ":" + ((JSONObject) datacenter).get("datacenter"));
            }
        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }

        /* datacenter list is added to a combo box */
        final JComboBox<String> datacenter_list = new JComboBox<>(datacenters.toArray(new String[0]));
        datacenter_list.setBounds(25, 25, 150, 25);

        /* Add combo box and OK button to frame created */
        frame.add(datacenter_list);
        frame.add(dc_ok_button);
        // The null layout is what makes the setBounds calls apply. At 315x110 the frame fits the
        // 150-wide combo at x 25 and the 75-wide button at x 200, which ends at 275.
        frame.setLayout(null);
        frame.setSize(315, 110);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        /* Action listener for OK button */
        dc_ok_button.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                /*
                 * If the first value is selected then show a warning
                 * message asking user to select valid option otherwise hide the
                 * window and keep the code before ":".
                 */
                if (datacenter_list.getSelectedIndex() != 0) {
                    // The choice goes to a static field, so every instance returns the last code
                    // chosen.
                    _geoDatacenter = datacenter_list.getItemAt(datacenter_list.getSelectedIndex()).split(":")[0];
                    logger.debug("Geo Datacenter {}", _geoDatacenter);
                    // The frame is hidden, not disposed.
                    frame.setVisible(false);
                } else {
                    JOptionPane.showMessageDialog(null, "Please select a valid Geo datacenter", "Warning", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    public void displayGeoDatacenterLocationPanel() {
        askForGeoDatacenterLocation();
    }

    /**
     * Returns the Geo datacenter code selected by the user
     * @return "" until a choice is made, then the datacenter code
     */
    public String getGeoDatacenterLocation() {
        // "" until OK accepts a choice other than index 0.
        return _geoDatacenter;
    }

    /**
    * Geo datacenter code selected in the list
    */
    private static String _geoDatacenter = "";
}
