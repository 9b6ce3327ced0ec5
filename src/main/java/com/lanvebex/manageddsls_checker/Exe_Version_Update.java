/*
 * Checks whether a bundled expiry date has passed and, if it has, shows a Swing window asking the
 * user to download a newer version or keep the current one. checkExeVersion reads the date from a
 * classpath properties file, or from a JSON-backed source when ODT mode is on, parses it as
 * yyyy-MM-dd and compares it with the current time. showUpdateMessage builds the panels, loads the
 * message text and tool version from resources, then polls a static flag until actionPerformed
 * sets it. Callers learn the choice by reading two public static booleans after the check returns.
 */
package com.lanvebex.manageddsls_checker;

import com.lanvebex.manageddsls_checker.utils.Utils_ODTSystems;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance listens to both buttons, but the widgets live in static fields, so every instance
 * shares a single window.
 */
public class Exe_Version_Update implements ActionListener {

	final static private Logger logger = LoggerFactory.getLogger(Exe_Version_Update.class);
	/**
	 * Set only when YES is pressed. It stays false if the date has not passed or any earlier step
	 * fails.
	 */
	public static boolean downloading_new_version = false;
	/**
	 * Set only when NO is pressed. A caller can tell "no prompt shown" from a choice by both flags
	 * staying false.
	 */
	public static boolean continuing_current_version = false;

	private final static String assetsFolder = "/assets/";
	private final static String txt = "NewVersionAvailable.txt";
	private static JFrame frame = null;
	private static JPanel parentPanel = null;
	private static JPanel middlePanel = null;
	private static JPanel bottomPanel = null;
	private static JScrollPane scroll = null;
	private static JTextArea textArea = null;

	private static JButton yes = null;
	private static JButton no = null;
	/**
	 * Reset to false before the wait loop and set to true by either button handler. This is the
	 * only exit from the loop in showUpdateMessage.
	 */
	private static Boolean userChoiceMade = false;

	/**
	 * A leading slash makes the lookup relative to the classpath root. The JSON's "version" key
	 * supplies the window title suffix.
	 */
	private final static String _toolVersion = assetsFolder + "ManagedDSLSCheckerVersion.json";
	private String _ODTFilePath = "";
	private Utils_ODTSystems _pUtils_ODTSystems = null;

	/**
	 * Errors are logged, never thrown. A missing or unreadable properties resource or an
	 * unparsable date returns without a window and without setting either flag.
	 */
	public void checkExeVersion() {
		try {
			Properties properties = new Properties();
			String path = "assets/exe_validity_date.txt";

			// The ClassLoader lookup takes a path without a leading slash, unlike the Class-based
			// lookups elsewhere that use "/assets/".
			try (InputStream input = Exe_Version_Update.class.getClassLoader().getResourceAsStream(path)) {
				if (input == null) {
					logger.error("Unable to find exe_validity_date.txt");
					return;
				}
				properties.load(input);
			} catch (Exception e) {
				logger.error("", e.fillInStackTrace());
				return;
			}

			logger.debug("Exe_Version_Update_Test Started");

			// Get the ODT mode and the exe validity date
			String validityDateString = "";

			_ODTFilePath = "Exe_Version_Validity_Date.json";
			_pUtils_ODTSystems = new Utils_ODTSystems(_ODTFilePath);

			// In ODT mode the JSON "date" value replaces the bundled validityDateString property.
			if (_pUtils_ODTSystems.isODTModeEnabled())
				validityDateString = _pUtils_ODTSystems.get("date");
			else
				validityDateString = properties.getProperty("validityDateString");

			// Initial the time of the version expiration
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// The date parses to local midnight of that day. Because after() is strict, the prompt
			// shows from the first moment of the validity day onward. A missing property gives
			// null, which makes parse throw, and the method returns.
			Date particularDate = null;
			try {
				particularDate = dateFormat.parse(validityDateString);
			} catch (Exception e) {
				logger.error("", e.fillInStackTrace());
				return;
			}

			// Get current date
			Date currentDate = new Date();

			// Compare results
			if (currentDate.after(particularDate))
				showUpdateMessage();
		} catch (Exception e) {
			logger.error("", e.fillInStackTrace());
		}
	}

	/**
	 * Blocks the calling thread until a button is clicked. It must not run on the Swing event
	 * thread, because the click handler needs that thread to end the wait.
	 */
	private void showUpdateMessage() {
		
		logger.info("Initializing Exe_Version_Update pop-up");
		
		// A default GridLayout has one row, so the spacer, YES and NO share equal widths with
		// 5-pixel gaps.
		GridLayout gl = new GridLayout();
		gl.setHgap(5);

		// Parent panel
		parentPanel = new JPanel();
		parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.Y_AXIS));
		parentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Middle panel
		middlePanel = new JPanel();
		middlePanel.setLayout(new BorderLayout());
		// Draw a border around the panel added with a string
		String title = "<html><font size=+1>\u26A0</font> <font size=+0><b>" + "Update Required</b></font></html>";
		middlePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));

		// Font settings for text
		Font newFontForWarning = new Font(middlePanel.getFont().getName(), Font.PLAIN, 14);
		// Must follow the setBorder call, because it casts the border just installed to
		// TitledBorder.
		setNetworkPerformanceWarningFontSize(newFontForWarning);

		// Bottom panel laid out as a single-row grid
		bottomPanel = new JPanel();
		bottomPanel.setBorder(new EmptyBorder(10, 5, 0, 5));
		bottomPanel.setLayout(gl);

		// Add text
		textArea = new JTextArea(6, 45);
		textArea.setEditable(false); // set textArea non-editable
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// If the resource cannot be read, the area stays empty.
		textArea.setText(loadToS(assetsFolder + txt));
		textArea.setFont(textArea.getFont().deriveFont(16.0f));
		scroll = new JScrollPane(textArea);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// Add buttons
		yes = new JButton("YES");
		yes.addActionListener(this);

		no = new JButton("NO");
		no.addActionListener(this);

		// Add content to middle panel
		middlePanel.add(scroll, BorderLayout.CENTER);

		// Note: Order is important as this determine the location of the panel added.
		bottomPanel.add(new JLabel());// Left Padding

		// The empty label fills the first of the three cells, pushing both buttons to the right
		// two thirds.
		bottomPanel.add(yes);
		bottomPanel.add(no);

		// Add to parent panel
		parentPanel.add(middlePanel);
		parentPanel.add(bottomPanel);

		// Stays empty if the JSON is missing or lacks "version", so the title ends in "(v)".
		String version = "";

		try {
			InputStream input;
			input = View.class.getResourceAsStream(_toolVersion);
			if (null != input) {
				BufferedReader breader = new BufferedReader(new InputStreamReader(input));
				JSONParser parser = new JSONParser();
				JSONObject jsonObject = null;
				jsonObject = (JSONObject) parser.parse(breader);
				if (jsonObject.containsKey("version")) {
					version = (String) jsonObject.get("version");
					logger.debug("ManagedDSLS checker version {}", version);
				}
			}
		} catch (Exception e) {
			logger.error("", e.fillInStackTrace());
		}

		// Frame
		frame = new JFrame("Managed DSLS Eligibility Checker (v" + version + ")");

		try {
			URL urlIcon = getClass().getResource("/img/PreInstallChecker_Cloud.png");
			frame.setIconImage(new ImageIcon(urlIcon).getImage());

			frame.setResizable(false);
			// Closing the window exits the JVM, so neither flag is set on that path.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(parentPanel);
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);

			// Block until the user has chosen one of the buttons

			userChoiceMade = false;
			frame.setVisible(true); // Initially show the frame
			// Polls every 100 ms. An interrupted sleep is logged and polling continues.
			while (!userChoiceMade) { // As long as the user hasn't made their decision it will try to sleep.
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					logger.error("", e.fillInStackTrace());
				}
			}

		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
	}

	/**
	 * Reads the whole resource as text and joins lines with "\n", so a trailing newline is
	 * dropped. Any failure returns "". The absolute path is resolved through the class of a
	 * Default_DC_Warning instance.
	 */
	private static String loadToS(String url) {
		Default_DC_Warning checkGeolocationAccess = new Default_DC_Warning();
		InputStream input = null;
		BufferedReader breader = null;
		String temp = "";
		try {
			input = checkGeolocationAccess.getClass().getResourceAsStream(url);
			if (input == null) {
				logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + txt);
			}
			breader = new BufferedReader(new InputStreamReader(input));
			temp = breader.lines().collect(Collectors.joining("\n"));
			input.close();
			breader.close();
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}

		return temp;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Compares the event source by identity against the static buttons, which the latest
		// showUpdateMessage call assigned.
		if (event.getSource() == yes) {
			logger.debug("User Click \"YES\" to download new version.");
			
			// The flags below are set whether or not the browser opens.
			openWebsite("https://www.software-vendor.example/support/cloud/managed-dsls");
			
			downloading_new_version = true;
			userChoiceMade = true;
			// Hiding rather than disposing keeps the frame object. Setting the flag first lets the
			// sleeping loop return on its next check.
			frame.setVisible(false);
		} else if (event.getSource() == no) {
			logger.debug("User Click \"NO\" to continue with current version.");
			continuing_current_version = true;
			userChoiceMade = true;
			frame.setVisible(false);
		}
	}

	/**
	 * Does nothing when Desktop is unsupported. Failures from URI parsing or browse are logged,
	 * not rethrown.
	 */
	private static void openWebsite(String url)
	{
		if(Desktop.isDesktopSupported())
		{
			try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (Exception e) {
            	logger.error("", e.fillInStackTrace());
            }
		}
	}
	
	/**
	 * Throws if middlePanel has no TitledBorder yet, so it only works after showUpdateMessage has
	 * installed one.
	 */
	private void setNetworkPerformanceWarningFontSize(Font font) {
		TitledBorder titledBorder = (TitledBorder) middlePanel.getBorder();
		titledBorder.setTitleFont(font);
	}

}
