/*
 * Reads the latest stable Windows versions of Chrome and Edge from two public JSON services and
 * keeps them in a map under "ChromeVersion" and "EdgeVersion". getLatestBrowserVersion fills the
 * map and getVersionMap returns it, so the map is empty until that call has run. Both fetches go
 * through read, which hands the URL to X53ProxyHelper for proxy authentication before connecting.
 * Each service has its own try block, so a failure of one is logged and does not stop the other.
 */
package com.lanvebex.manageddsls_checker.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the vendors' public version services for the newest stable Windows versions of Chrome and Edge
 */
public class Utils_LatestBrowserVersion {
	private static final Logger logger = LoggerFactory.getLogger(Utils_LatestBrowserVersion.class);

	private static final String _chromeURL = "https://versionhistory.googleapis.com/v1/chrome/platforms/win/channels/stable/versions";
	private static final String _edgeURL = "https://edgeupdates.microsoft.com/api/products";

	/**
	 * @return true when at least one version was read
	 */
	public boolean getLatestBrowserVersion() {
		try {
			JSONObject chrome = (JSONObject) read(_chromeURL);
			// The first entry of the "versions" array is taken as the latest Chrome version.
			JSONObject latest = (JSONObject) ((JSONArray) chrome.get("versions")).get(0);
			_versionMap.put("ChromeVersion", (String) latest.get("version"));
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
		}
		try {
			// Only the product named "Stable" is read, and within it the first Windows x64
			// release; the break leaves only the inner loop.
			for (Object product : (JSONArray) read(_edgeURL)) {
				if ("Stable".equals(((JSONObject) product).get("Product"))) {
					for (Object release : (JSONArray) ((JSONObject) product).get("Releases")) {
						JSONObject r = (JSONObject) release;
						if ("Windows".equals(r.get("Platform")) && "x64".equals(r.get("Architecture"))) {
							_versionMap.put("EdgeVersion", (String) r.get("ProductVersion"));
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
		}
		logger.debug("Latest browser versions: {}", _versionMap);
		// Entries are never removed, so true means at least one version was stored by this call or
		// by an earlier one.
		return !_versionMap.isEmpty();
	}

	public Map<String, String> getVersionMap() {
		return _versionMap;
	}

	private static Object read(String address) throws Exception {
		URL url = new URL(address);
		X53ProxyHelper.handleProxyAuthentication(url.toString());
		// The cast makes a non-HTTPS address fail here; both service addresses are HTTPS.
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		try (BufferedReader breader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			// The parser returns a JSONObject or a JSONArray depending on the service, and the
			// caller casts to the type it expects.
			return new JSONParser().parse(breader);
		}
	}

	private Map<String, String> _versionMap = new HashMap<>();
}
