/*
 * Drives three dialogs as a user would: the country and Geo datacenter lists through choose, and
 * the terms of use by pressing ACCEPT. choose first presses OK with nothing selected and expects a
 * refusal window, an empty choice and the dialog still showing. It then selects an entry, presses
 * OK again and waits for the getter to return a value.
 */
package com.lanvebex.manageddsls_checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowsTest {

    /** Presses OK on the prompt entry (refused), then on the entry, and waits for the choice */
    static String choose(Window window, String refusal, String entry, Supplier<String> choice) throws Exception {
        // Takes the first combo box found in the window.
        JComboBox<?> list = StandIns.find(window, JComboBox.class, c -> true).orElseThrow();
        StandIns.press(window, "OK");
        // The refusal appears in a separate window, found by its message. Its OK must be pressed
        // before the list is changed.
        StandIns.press(StandIns.window(refusal), "OK");
        assertEquals("", choice.get());
        assertTrue(window.isShowing());

        // invokeAndWait applies the selection on the event thread before returning, so the OK
        // pressed next sees it.
        SwingUtilities.invokeAndWait(() -> list.setSelectedItem(entry));
        StandIns.press(window, "OK");
        // Polls up to 100 times 50 ms, about 5 seconds, for a non-empty choice.
        for (int i = 0; i < 100 && choice.get().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(window.isShowing());
        return choice.get();
    }

    @Test
    void theCountryWindowKeepsTheChosenCountry() throws Exception {
        UserLocation location = new UserLocation();
        location.displayUserLocationPanel();
        Window window = StandIns.window("Select Country");
        // The entry "JPN:Japan" comes back as "JPN", the code before the colon.
        assertEquals("JPN", choose(window, "Please select a valid user location", "JPN:Japan", location::getUserLocation));
    }

    @Test
    void theGeoDatacenterWindowKeepsTheChosenCode() throws Exception {
        DatacenterLocation location = new DatacenterLocation();
        location.displayGeoDatacenterLocationPanel();
        Window window = StandIns.window("Select Geo Datacenter");
        // In the same way, "APT:Japan" comes back as "APT".
        assertEquals("APT", choose(window, "Please select a valid Geo datacenter", "APT:Japan", location::getGeoDatacenterLocation));
    }

    @Test
    void acceptingTheTermsOfUse() throws Exception {
        TermsOfUse tos = new TermsOfUse();
        tos.displayTermsOfUse();
        StandIns.press(StandIns.window("DO NOT ACCEPT"), "ACCEPT");
        // The click is only queued, so the accepted flag is polled for up to 5 seconds.
        for (int i = 0; i < 100 && !tos.getAcceptedToS(); i++) {
            Thread.sleep(50);
        }
        assertTrue(tos.getAcceptedToS());
    }
}
