package com.lanvebex.manageddsls_checker.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the installed versions of Firefox, Chrome and Edge from the Windows registry
 */
public class Utils_BrowserVersion {
	private static final Logger logger = LoggerFactory.getLogger(Utils_BrowserVersion.class);

	/**
	 * Each field is "" until initializeBrowserVersions runs, then either a version or "unknown".
	 */
	public static String F_Version = "";
	public static String G_Version = "";
	public static String E_Version = "";

	public Utils_BrowserVersion() {
	}

	/**
	 * The first two values come from the current user's hive, the third from the machine hive. A
	 * value that is not found becomes "unknown".
	 */
	public static void initializeBrowserVersions() {
		G_Version = orUnknown(queryRegistry("HKEY_CURRENT_USER\\Software\\Google\\Chrome\\BLBeacon", "version"));
		E_Version = orUnknown(queryRegistry("HKEY_CURRENT_USER\\Software\\Microsoft\\Edge\\BLBeacon", "version"));
		F_Version = orUnknown(queryRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Mozilla\\Mozilla Firefox", "CurrentVersion"));
		logger.debug("Browser versions: Firefox {}, Chrome {}, Edge {}", F_Version, G_Version, E_Version);
	}

	private static String orUnknown(String version) {
		return version == null ? "unknown" : version;
	}

	/**
	 * Reads a registry value with "reg query": the value is the first word of its data,
	 * on the third output line
	 *
	 * @return the value, or null when the key or the value is not found
	 */
	static String queryRegistry(String key, String name) {
		List<String> output = new ArrayList<>();
		try {
			// "/s" also searches subkeys. All output is read before waitFor, so the child never
			// blocks on a full pipe.
			Process process = Runtime.getRuntime().exec("reg query \"" + key + "\" /V \"" + name + "\" /s");
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				output.add(line);
			}
			br.close();
			process.waitFor();
			logger.debug("Registry query {} {}: {}", key, name, output);
			// The name appearing anywhere in the output counts as found. With columns separated by
			// four spaces, "version    REG_SZ    1.2.3" splits on single spaces into nine tokens,
			// with the data at index 8.
			if (output.toString().contains(name)) {
				return output.get(2).trim().split("\\s")[8];
			}
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		// null covers a missing key, a missing value and any exception.
		return null;
	}
}
