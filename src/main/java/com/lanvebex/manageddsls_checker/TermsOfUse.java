package com.lanvebex.manageddsls_checker;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General interaction class.
 * Queries for license acceptance
 */
public class TermsOfUse implements ActionListener {

    private static final Logger logger = LoggerFactory.getLogger(TermsOfUse.class);
    private final String assetsFolder = "/assets/";
    private final String txt = "tos.txt";
    private final String pdf = "ManagedDSLSEligibility License Agreement - V12.1.pdf";
    private final String tmpdir = System.getProperty("java.io.tmpdir");
    /**
     * Stays false until ACCEPT is clicked.
     */
    private Boolean acceptedToS = false;
    private JFrame frame = null;
    private JPanel parentPanel = null;
    private JPanel middlePanel = null;
    private JPanel bottomPanel = null;
    private JScrollPane scroll = null;
    private JTextArea textArea = null;
    private JButton accept = null;
    private JButton decline = null;
    private JButton tos = null;
    private static final String _toolVersion = "/assets/ManagedDSLSCheckerVersion.json";

    /**
     * displayTermsOfUse returns as soon as the window is shown, so this reads false until the user
     * clicks ACCEPT. Declining exits the JVM instead of setting a value.
     */
    public Boolean getAcceptedToS() {
        return this.acceptedToS;
    }

    public void displayTermsOfUse() {
        logger.info("Initializing terms of use window");

        /**********************************************
              DISPLAYING THE CURRENT DIRECTORY
       ************************************************/
        try {
            String currentDir = System.getProperty("user.dir");
            logger.debug("Current working directory: " + currentDir);
            String tempDir = System.getProperty("java.io.tmpdir");
            logger.debug("Temporary Directory: " + tempDir);
        } catch (Exception e) {
            logger.debug("Exception while reading current directory: " + e);
        }

        /**********************************************

              INITIALIZATION

        ************************************************/

        GridLayout gridLayout = new GridLayout();
        // The default GridLayout is one row, so the four bottom components get equal-width cells 5
        // pixels apart.
        gridLayout.setHgap(5);

        // Panel that contains everything
        parentPanel = new JPanel();
        parentPanel.setLayout(new BoxLayout(parentPanel, javax.swing.BoxLayout.Y_AXIS));
        parentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Middle panel with scrollbar
        middlePanel = new JPanel();
        middlePanel.setLayout(new BorderLayout());
        middlePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Terms & Conditions"));

        // Bottom panel to display buttons
        bottomPanel = new JPanel();
        bottomPanel.setBorder(new EmptyBorder(10, 5, 0, 5));
        bottomPanel.setLayout(gridLayout);

        // Panel that contains the text area
        textArea = new JTextArea(15, 40);
        textArea.setEditable(false);// so that the user can't modify the content of
                                    // the text
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        // loadToS returns "" when the resource cannot be read, leaving the area empty.
        textArea.setText(loadToS(assetsFolder + txt));
        textArea.setFont(textArea.getFont().deriveFont(16f));

        // Adding scroll bar to the text area
        scroll = new JScrollPane(textArea);
        scroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Initialize buttons
        accept = new JButton("ACCEPT");
        accept.addActionListener(this);
        decline = new JButton("DO NOT ACCEPT");
        decline.addActionListener(this);
        tos = new JButton("TERMS AND CONDITIONS");
        tos.addActionListener(this);

        /**********************************************

              COMPOSITION

        ************************************************/

        // Adding components to the middle panel
        middlePanel.add(scroll, BorderLayout.CENTER);

        // Adding components to the bottom Panel
        bottomPanel.add(tos);
        // Takes one grid cell to set the terms button apart from accept and decline.
        bottomPanel.add(new JLabel()); // empty space
        bottomPanel.add(accept);
        bottomPanel.add(decline);

        // Displaying content
        parentPanel.add(middlePanel);
        parentPanel.add(bottomPanel);

        frame = new JFrame("Managed DSLS Eligibility Terms Of Use");
        // Stays "" if the JSON is missing, has no "version" key or fails to parse, giving the
        // title "...Checker(v)".
        String version = "";
        // reading the version
        try {
            InputStream input = TermsOfUse.class.getResourceAsStream(_toolVersion);
            if (null != input) {
                BufferedReader breader = new BufferedReader(new InputStreamReader(input));

                JSONParser parser = new JSONParser();
                JSONObject jsonObject = (JSONObject) parser.parse(breader);
                if (jsonObject.containsKey("version")) {
                    // A non-string value throws ClassCastException, which the catch below logs.
                    version = (String) jsonObject.get("version");
                    logger.debug("Managed DSLS Eligibility  checker version {}", version);
                }
            }
        } catch (Exception e) {
            logger.error("", e.fillInStackTrace());
        }
        // For example, version "1.2" gives "Managed DSLS Eligibility Checker(v1.2)".
        frame = new JFrame("Managed DSLS Eligibility Checker(v" + version + ")");
        try {
            URL urlIcon = this.getClass().getResource("/img/PreInstallChecker_Cloud.png");
            frame.setIconImage(new ImageIcon(urlIcon).getImage());
            frame.setResizable(false);// so that the user can't change the size
            // Closing the window, including through the decline button, ends the JVM.
            frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
            frame.add(parentPanel); // adds the parent panel containing everything
            frame.pack();
            frame.setLocationRelativeTo(null);// so that the window is created in
                                              // the middle of the screen
            frame.setVisible(true);

        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage());
        }
    }

    /**
     * @param e : the event that just occured
     * 
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == accept) {
            // the user accepted the terms of use
            this.acceptedToS = true;
            logger.debug("Terms of use excepted");
            // Only hides the window; the frame is not disposed.
            frame.setVisible(false);// hides the window
        } else if (e.getSource() == decline) {
            // declined the terms of use
            logger.debug("Terms of use declined");
            // Runs EXIT_ON_CLOSE, so declining terminates the application.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        } else if (e.getSource() == tos) {
            // opens the pdf in the default viewer
            logger.debug("Terms of use opening file");
            copyAndOpenFile();

        }
    }

    /*****************************************************

           COPYING FILE AND OPENING IT WITH THE DEFAULT
           PDF READER INSTALLED ON THE SYSTEM

    ******************************************************/

    private void copyAndOpenFile() {

        // file where to copy the resource
        InputStream inStream = null;
        OutputStream outStream = null;

        // check if we can write in temp directory
        File testTmpdir = new File(tmpdir);
        // Only logged; the copy is still attempted.
        if (testTmpdir.canWrite() == false) {
            logger.error("Unable to write in temp directory \"{}\"", tmpdir);
        }

        try {
            // reading the asset in jar
            inStream = TermsOfUse.class.getResourceAsStream(assetsFolder + pdf);
            if (inStream == null) {
                logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + pdf);
            }
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];

            // opening outstream where asset will be copied
            outStream = new FileOutputStream(tmpdir + File.separator + pdf);

            // writing to outstream
            int readBytes;
            while ((readBytes = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, readBytes);
            }
            // closing streams
            inStream.close();
            outStream.close();
        } catch (Exception e) {

            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }

        // opening the pdf with default reader

        if (Desktop.isDesktopSupported()) {
            logger.debug("Desktop is Supported");

            try {

                // Same path as the copy target. Opening is attempted even when the copy above
                // failed.
                File myFile = new File(tmpdir + File.separator + pdf);
                Desktop.getDesktop().open(myFile);

            } catch (Exception e) {
                logger.error("IOException: " + e.getMessage());
            }

        }
    }

    /**************************************************

          READING CONDITIONS IN TEXT FILE

    ****************************************************/

    private String loadToS(String url) {
        // Returns "" when the resource cannot be read. Lines are joined with "\n" using the
        // platform default charset, so "a\r\nb\n" becomes "a\nb".
        InputStream input = null;
        BufferedReader breader = null;
        String temp = "";
        try {
            input = getClass().getResourceAsStream(url);

            if (input == null) {
                logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + txt);
            }
            breader = new BufferedReader(new InputStreamReader(input));

            /* joining the lines of the condition text file */
            temp = breader.lines().collect(Collectors.joining("\n"));

            input.close();
            breader.close();
        } catch (IOException e) {

            logger.error("IOException: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }

        catch (Exception e) {

            logger.error("Exception: " + e.getMessage());
            logger.error("", e.fillInStackTrace());
        }

        return temp;

    }

}
