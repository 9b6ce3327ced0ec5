/*
 * Checks whether the certificate revocation servers named in a licensing server's TLS certificates
 * can be reached over HTTP(S), and when they cannot, reads the Windows proxy settings from the
 * registry to explain why. The constructor runs the URL probe first; the proxy checks run only if
 * that probe reports a failure. Results are held in static fields, which the overridden setCheck*
 * methods of AbstractModel read to build an HTML name, specification, result text and OK/KO
 * status, each stored under key "1".
 */
package com.lanvebex.manageddsls_checker.model;

import com.lanvebex.manageddsls_checker.utils.Utils_ProxyPac;
import com.lanvebex.manageddsls_checker.utils.X53ProxyHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class checks access to the certificate revocation servers referenced in
 * the licensing server certificates, and the client proxy settings.
 *
 */

public class Model_SSLServer extends AbstractModel {

	private static final Logger logger = LoggerFactory.getLogger(Model_SSLServer.class);

	/**
	 * Static state shared by the probe methods and the setCheck* report methods; proxyStatus and
	 * exceptionStatus hold HTML fragments that are appended to the result text when the check
	 * fails.
	 */
	private static String proxyStatus = "";
	private static String exceptionStatus = "";
	private static String urls_Connection = "";
	private static boolean connectionFlag = false;

	/**
	 * Set to true when the connection to the licensing server throws an exception whose message
	 * mentions "cert".
	 */
	public static boolean sslException = false;

	public static void main(String[] args) {
		new Model_SSLServer();
	}

	/**
	 * constructor.
	 */
	public Model_SSLServer() {
		// checkURLs must run first because it sets connectionFlag, which decides whether the
		// registry-based proxy inspection is needed at all.
		checkURLs();

		if (!connectionFlag) {
			checkProxy();
		}
	}

	/**
	 * This method checks for https access to revocation servers.
	 */
	private void checkURLs() {
		logger.debug("Checking server certificates access"); // DEBUG

		String url = "https://" + Model_NetworkPerformances._hostnameDSLS;
		if (!url.contains(".com")) {
			// Fall back to a default licensing server
			url = "https://eu1-licensing-3.3dexperience.3ds.com";
		}

		String urlsToCheck = "";
		try {
			URL httpsURL = new URL(url);
			// Proxy authentication is prepared before the connection is opened, and again later
			// for each revocation URL.
			X53ProxyHelper.handleProxyAuthentication(httpsURL.toString());
			HttpsURLConnection connection = (HttpsURLConnection) httpsURL.openConnection();

			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);

			logger.debug("checking server response for : " + url); // DEBUG
			// Requesting the response code performs the TLS handshake, which is required before
			// getServerCertificates can return the peer chain.
			int respCode = connection.getResponseCode();
			logger.debug("Response Code:" + respCode); // DEBUG

			// Retrieve the server certificates from the connection
			Certificate[] certificates = connection.getServerCertificates();
			int urlCount = 0;
			// Extract the URLs from each certificate and test their access
			for (Certificate certificate : certificates) {
				try {
					// Define the regular expression pattern to match URLs
					String regex = "(?i)\\b((?:https?|ftp|file)://[\\w-]+(\\.\\w+)*\\.com(/\\S*)?)\\b";
					// Compile the pattern
					Pattern pattern = Pattern.compile(regex);

					// Each certificate's text form is scanned; the pattern only matches http,
					// https, ftp or file URLs whose host ends in ".com".
					Matcher matcher = pattern.matcher(certificate.toString());

					// Test every matching URL
					while (matcher.find()) {
						try {
							urlsToCheck = matcher.group();

							// urlCount is used only to number the log lines.
							urlCount++;
							logger.debug("URL Number:" + urlCount + " =>" + urlsToCheck); // DEBUG

							URL revocationURL = new URL(urlsToCheck);
							// Handling proxy authentication if required
							X53ProxyHelper.handleProxyAuthentication(revocationURL.toString());

							HttpURLConnection revocationConnection;
							// Check URL protocol and open connection accordingly
							if (urlsToCheck.startsWith("https")) {
								revocationConnection = (HttpsURLConnection) revocationURL.openConnection();
							} else {
								revocationConnection = (HttpURLConnection) revocationURL.openConnection();
							}

							revocationConnection.setRequestMethod("GET");
							revocationConnection.setConnectTimeout(20000);
							revocationConnection.setReadTimeout(20000);
							revocationConnection.connect();
							logger.debug("Reading response code"); // DEBUG
							int responseCode = revocationConnection.getResponseCode();
							logger.debug("Response code:" + responseCode); // DEBUG
							revocationConnection.disconnect();

							// Check if connection was successful
							if (responseCode == HttpURLConnection.HTTP_OK) {
								logger.debug("URL is accessible");
								urls_Connection += "true";
							} else {
								logger.debug("URL is NOT accessible");
								urls_Connection += "false";
							}

						} catch (Exception e) {
							logger.debug("Exception while accessing certificate URLs: " + e.getMessage());
							urls_Connection += "false";
						}
					}
				} catch (Exception e) {
					logger.debug("Exception while reading certificate: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			logger.debug("Exception while connecting to server: " + e.getMessage());
			// A failed connection to the licensing server itself also counts as a failure.
			urls_Connection += "false";
			if (e.getMessage() != null && (e.getMessage().contains("cert") || e.getMessage().contains("certification"))) {
				sslException = true;
				logger.debug("SSL_Exception_Flag: " + sslException); // DEBUG
			}
		}

		// Post checking
		if (urls_Connection.contains("false")) {
			connectionFlag = false;
		} else {
			connectionFlag = true;
		}
		logger.debug("connectionFlag: " + connectionFlag); // DEBUG
	}

	/**
	 * This method checks client proxy settings.
	 */
	public static void checkProxy() {
		logger.debug("Calling Check Proxy Method");// DEBUG
		// Static method; its only output is proxyStatus, plus exceptionStatus when the proxy is
		// enabled.
		ArrayList<String> output = new ArrayList<>();
		BufferedReader br;
		Process process = null;
		try {
			// Queries the per-user Internet Settings key through the Windows reg tool, so a result
			// is only possible on Windows.
			process = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\"
					+ "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /V \"ProxyEnable\" /s");
		} catch (Exception e) {
			proxyStatus = "<br>No proxy has been used";
			logger.debug(proxyStatus);
			logger.debug("Exception: " + e.getMessage());
		}

		try {
			// The output is read to the end before waitFor, so the child process cannot block on a
			// full output pipe.
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = null;

			while ((line = br.readLine()) != null)
				output.add(line);
			br.close();
			process.waitFor();

			logger.debug("Registry query 1: {}",
					output.toString().replaceAll("\\s{2,}|\\t", " ").replaceAll("[\\[\\]]", ""));

			// The value line is expected at index 2 of the reg output. Splitting on single
			// whitespace characters keeps empty tokens between runs of spaces, so index 8 depends
			// on the exact column layout of that line.
			if (output != null && output.toString().contains("ProxyEnable")) {
				// Last digit of the registry value, e.g. "0x1" gives "1"
				String proxyEnableDigit = output.get(2).trim().split("\\s")[8].split("")[2];
				// A non-digit character or a short line throws an exception here, which the
				// generic catch below turns into "Proxy information not available".
				int proxyEnable = Integer.parseInt(proxyEnableDigit);
				// 1 means a manual proxy is enabled, so the bypass list is inspected. 0 means no
				// manual proxy, but a PAC script may still be set. Any other digit is reported as
				// disabled.
				if (proxyEnable == 1) {
					BypassProxy();
				} else if (proxyEnable == 0) {
					String sPacUrl = Utils_ProxyPac.getPacFromInternetSettings();
					logger.debug("Pac file URL: " + sPacUrl);
					if (sPacUrl != null && !sPacUrl.isEmpty()) {
						proxyStatus = "<br>" + "Proxy pac has been used<br>"
								+ "Please make sure that these domains are set into an exception:"
								+ "<br>*.sectigo.com, *.comodoca.com and *.usertrust.com";
						logger.debug(proxyStatus);
					} else {
						proxyStatus = "No proxy has been used. <br>Proxy settings are disabled";
						logger.debug(proxyStatus);
					}
				} else {
					proxyStatus = "No proxy has been used. <br>Proxy settings are disabled";
					logger.debug(proxyStatus); // DEBUG
				}
			} else {
				proxyStatus = "<br>Proxy settings are not enabled";
				logger.debug(proxyStatus); // DEBUG
			}
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			proxyStatus = "<br>Proxy information not available";
		} catch (Exception e) {
			logger.error("Exception: " + e.getMessage());
			proxyStatus = "<br>Proxy information not available";
		}
		logger.debug(proxyStatus);
	}

	/**
	 * This method checks client bypass proxy settings.
	 */
	public static void BypassProxy() {
		logger.debug("Calling ByPassProxy");// DEBUG
		ArrayList<String> output = new ArrayList<>();
		BufferedReader br;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\"
					+ "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /V \"ProxyOverride\" /s");
		} catch (Exception e) {
			proxyStatus = "No domain added into proxy exception";
			logger.debug(proxyStatus);
		}

		try {
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				output.add(line);
			}
			br.close();
			process.waitFor();
			logger.debug("Registry query 2: {}",
					output.toString().replaceAll("\\s{2,}|\\t", " ").replaceAll("[\\[\\]]", ""));

			String proxyOverride = "";
			if (output != null && output.toString().contains("ProxyOverride")) {
				// Registry value holding the proxy exception domains
				proxyOverride = output.get(2).trim().split("\\s")[8];
				// Matching uses substrings, so an entry such as "*.example.com" or a bare
				// "example.com" satisfies the test for that domain.
				if (proxyOverride.contains("sectigo.com") && proxyOverride.contains("comodoca.com") && proxyOverride.contains("usertrust.com")) {
					exceptionStatus = "<br>\"*.sectigo.com\", \"*.comodoca.com\" & \"*.usertrust.com\" are set as an exceptions.";
				} else if (!proxyOverride.contains("sectigo.com") && !proxyOverride.contains("comodoca.com")
						&& !proxyOverride.contains("usertrust.com")) {
					exceptionStatus = "<br> No proxy exception is set.<br>"
							+ "Please set these domains: \"*.sectigo.com\", \"*.comodoca.com\" and \"*.usertrust.com\" into an exception";
				} else {
					// Partial case: one sentence per missing domain. The <br> separator is added
					// only when exceptionStatus already holds text. For example, if only the
					// second domain is missing, the result is that domain's sentence followed by
					// "<br>Please set above domains into exception."
					if (!proxyOverride.contains("sectigo.com")) {
						if (exceptionStatus.isEmpty())
							exceptionStatus += "\"*.sectigo.com\" is NOT set as an exception. ";
						else
							exceptionStatus += "<br>" + "\"*.sectigo.com\" is NOT set as an exception. ";
					}
					if (!proxyOverride.contains("comodoca.com")) {
						if (exceptionStatus.isEmpty())
							exceptionStatus += "\"*.comodoca.com\" is NOT set as an exception. ";
						else
							exceptionStatus += "<br>" + "\"*.comodoca.com\" is NOT set as an exception. ";
					}
					if (!proxyOverride.contains("usertrust.com")) {
						if (exceptionStatus.isEmpty())
							exceptionStatus += "\"*.usertrust.com\" is NOT set as an exception. ";
						else
							exceptionStatus += "<br>" + "\"*.usertrust.com\" is NOT set as an exception. ";
					}
					exceptionStatus += "<br>" + "Please set above domains into exception.";
				}
			} else {
				// No ProxyOverride value was found, so the message goes into proxyStatus instead
				// of exceptionStatus.
				proxyStatus = "Proxy is enabled, but proxy exceptions are not set"
						+ "<br> Please set \"*.sectigo.com\", \"*.comodoca.com\" & "
						+ "\"*.usertrust.com\" into an exceptions.";
			}
		} catch (Exception e) {
			proxyStatus = "<br>Proxy information not available";
			logger.error("Exception: " + e.getMessage());
		}
		logger.debug("" + exceptionStatus);// DEBUG
		logger.debug("" + proxyStatus);// DEBUG
	}

	/**
	 * This method sets the check's name.
	 */
	@Override
	protected void setCheckName() {
		// The check title is HTML: an inline base64 PNG followed by a caption div.
		_name = "<img src=\"data:image/png;base64,"
				+ "iVBORw0KGgoAAAANSUhEUgAAADUAAAAfCAYAAABH0YUgAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAA"
				+ "AJcEhZcwAADsMAAA7DAcdvqGQAAAI1SURBVFhH7ZfPSxRhGMe/Detssfgjh0VaL9MkGsmKBxGUOnjJQxR4sms"
				+ "/Dt7CW4f+gU7ibQ+L4qFLiIEg4sWlixJRUMvG7kKxsc4ssbyZWciOw9QsPAoG5vvuvDPo4ucyz/MyzMznfeZ9"
				+ "5p0LfzzQZCh0bCrOpc4KTSkVcKOwYVerKJg11GwXtqpAbYniqh6HFlPpHPkEI+XuoLD5Gan3e9hwaOwftI5LeH"
				+ "LrGsZ72mlEHvKl2BekliqY/0X5CSSNK3h+14AmcSHIlark8fQlQ8alnBO9K46Z+71ISBKTNz/uFuZfiQvVKX2"
				+ "rYnp1izL/SJOy1k2kapQ0QKloYrFMiU/kSLlfsZY/piNw42D2bYlif8iRym1jbp9iH9hlhsWcCVbzN0FSGoW1"
				+ "/gYTH/xW6ijJ7st4ducG9BgNCCClUuyHXKE6WXMbkwvvkKmIX7vBSjnYLZew/JrhBXPAGuh43ERjSD8aRDJK"
				+ "OQcNSO2isPIJj4uOtwkKh2S/jvTtbspORvD1c2Bl8qEK1ckWGQoCb4OY1HdvC/TR26RSGhr7v5EV+IYJSbHcD"
				+ "taCXD/H4sL6SSEHQlJWNfQaHaJGKOBASksPnovo4+8TYlKJeHA/dv+lM4ahNoo5EJLS+tsxHnptFUyN9KCVMh"
				+ "7EHrHTwNSAijDrNTpo4EGvwILyEJz3CBJj15H2bhK4mKLg3rCBmbEuGuDn1G2TWlsiGDU0PLypQ28Tq9ABcn/"
				+ "nTwmhL/swOJc6GwB/ARu4xgWsVyToAAAAAElFTkSuQmCC"
				+ "\" alt=\"\" />"
				+ "<div>Connection to SSL Certificate Revocation Servers</div>";
	}

	/**
	 * This method sets the check's specifications.
	 */
	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<>();
		_specificationsList1
				.add("Certificate Revocation List services supported by Sectigo must be accessible <br><br>"
						+ "Please refer troubleshooting for more details"

						+ "<br><a href=" + "\"https://help.3ds.com/2024x/English/"
						+ "DSDoc/DslInstallMap/dslil-c-" + "Reference-Troubleshooting.htm?contextscope="
						+ "onpremise#c-ClientCommServer" + "\" target=\"" + "_blank" + "\"" + ">"
						+ "Client cannot communicate with server" + "</a>");

		// Key "1" ties this specification to the matching entries in _valueMap and _statusMap.
		_specificationsMap.put("1", _specificationsList1);
	}

	/**
	 * This method sets the check's result.
	 */
	@Override
	protected void setCheckValue() {
		List<String> _valueList1 = new ArrayList<>();

		// DEBUG
		logger.debug("proxyStatus:" + proxyStatus);
		logger.debug("exceptionStatus:" + exceptionStatus);

		// Report whether Secure Socket Layer certificate revocation servers are reachable
		String total = "";
		if (connectionFlag) {
			total += "Secure socket layer certificate revocation servers are accessible.";
		} else {
			total += "Secure socket layer certificate revocation servers are NOT accessible.";
		}

		// The proxy and exception explanations are shown only when the probe failed, and each is
		// shown only if non-empty.
		if (!connectionFlag) {
			if (!proxyStatus.isEmpty())
				total += "<br>" + proxyStatus;
			if (!exceptionStatus.isEmpty())
				total += "<br>" + exceptionStatus;
		}

		// On success nothing is appended; on failure a "What to do?" section is added.
		if (connectionFlag)
			total += "";
		else
			total += "<br><br><strong>What to do?</strong>"
					+ "<br>You can contact your IT administrator to access " + "Secure socket layer certificate "
					+ "revocation server domains supported by Sectigo.";

		_valueList1.add(total);
		_valueMap.put("1", _valueList1);
		logger.debug("Final Result:" + total);
	}

	/**
	 * This method sets the check's status.
	 */
	@Override
	protected void setCheckStatus() {
		List<Map<String, String>> _statusList1 = new ArrayList<>();
		if (connectionFlag) {
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(status_ok, " ");
			_statusList1.add(statusMap);
		} else{
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(status_ko, " ");
			_statusList1.add(statusMap);

			// A failure clears the model's global status. This method never sets it back to true.
			_globalStatus = false;
		}

		_statusMap.put("1", _statusList1);
	}
}
