package com.lanvebex.manageddsls_checker;

import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initialization class for the user location
 */
public class UserLocation {

    private static final Logger logger = LoggerFactory.getLogger(UserLocation.class);
    /**
    * Resource listing the countries the user can select
    */
    private static final String _userlocationFile = "/assets/UserDefinedCountryList.json";

    /**
     * This method reads the country list json file and displays the countries
     * in a combo box.
     * The user needs to select a country from this list; the first entry is
     * not accepted as a selection.
     */
    private void askForUserLocation() {
        //// popup to ask for the user to select a country
        final JFrame frame = new JFrame("Select Country");
        /* Create OK button */
        final JButton ok_button = new JButton("OK");
        ok_button.setBounds(200, 25, 75, 25);

        logger.debug("User Location File {}", _userlocationFile);

        JSONParser parser = new JSONParser();
        JSONObject jsonObject = null;
        // The path starts with "/", so it resolves from the classpath root through that class's
        // loader.
        try (InputStream input = Utils_ReadDataCenterInfo.class.getResourceAsStream(_userlocationFile);
                BufferedReader breader = new BufferedReader(new InputStreamReader(input))) {
            jsonObject = (JSONObject) parser.parse(breader);
        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }
        /* Extracting the first list of the json file into a String array */
        String jsonStr = jsonObject.toString();
        // Takes the text between the first "[" and the first "]" of the serialized object, drops
        // the quotes and splits on commas. For example, {"c":["Select","France:FR"]} yields
        // "Select" and "France:FR". A name that contains a comma is split in two.
        String result = jsonStr.substring(jsonStr.indexOf("[") + 1, jsonStr.indexOf("]")).replace("\"", "");
        String country[] = result.split(",");

        /* country list is added to a combo box */
        final JComboBox<String> country_list = new JComboBox<>(country);
        country_list.setBounds(25, 25, 150, 25);

        /* Add combo box and OK button to frame created */
        frame.add(country_list);
        frame.add(ok_button);
        // With a null layout, the setBounds positions above decide where the components sit.
        frame.setLayout(null);
        frame.setSize(315, 110);
        frame.setLocationRelativeTo(null);
        // The frame keeps the default HIDE_ON_CLOSE, so closing it without OK leaves the country
        // at "".
        frame.setVisible(true);

        /* Action listener for OK button */
        ok_button.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                String combovalue = country_list.getItemAt(country_list.getSelectedIndex());

                /*
                 * If the first value is selected then show a warning
                 * message asking user to select valid option otherwise hide the
                 * window and keep the part of the selection before ":".
                 */
                if (country_list.getSelectedIndex() != 0) {
                    // Keeps the text before the first ":", so "France:FR" gives "France". A bare
                    // ":" splits to an empty array and leaves the previous value.
                    String[] temp = combovalue.split(":");
                    if (temp.length != 0) {
                        _userCountry = temp[0];
                    }
                    logger.debug("User Location {}", _userCountry);
                    frame.dispose();
                } else {
                    JOptionPane.showMessageDialog(null, "Please select a valid user location", "Warning", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    /**
     * Returns once the window is shown. The country is set later on the event thread when OK is
     * clicked.
     */
    public void displayUserLocationPanel() {
        askForUserLocation();
    }

    /**
     * Returns the selected country from the user
     * @return This user country according to the selected country
     */
    public String getUserLocation() {
        return _userCountry;
    }

    /**
    * User location selected in the country list
    */
    private static String _userCountry = "";
}
