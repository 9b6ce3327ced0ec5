/*
 * Measures network bandwidth and latency to licensing datacenter endpoints and turns the results
 * into an HTML report entry with a status and a spec note. The connection settings come from one
 * of three sources: an ODT settings file when ODT mode is on, a fixed endpoint when
 * Main._EU1Datacenter is set, or the geolocated tenant entry. setCheckValue measures, chooses a
 * message and sets the static _performancesAsExpected flag. setCheckStatus reads that flag, so it
 * only gives a meaningful status after setCheckValue has run. All four setters store their output
 * under key "1" in maps inherited from AbstractModel.
 */
package com.lanvebex.manageddsls_checker.model;

import com.lanvebex.manageddsls_checker.Main;
import com.lanvebex.manageddsls_checker.utils.Utils_BrowserVersion;
import com.lanvebex.manageddsls_checker.utils.Utils_NetworkBandwidth;
import com.lanvebex.manageddsls_checker.utils.Utils_NetworkLatency;
import com.lanvebex.manageddsls_checker.utils.Utils_ODTSystems;
import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_NetworkPerformances extends AbstractModel {

	/**
	 * One logger shared by every instance; it traces the chosen endpoint, the raw measurements and
	 * the final message.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Model_NetworkPerformances.class);

	/**
	 * The flag is static, so it is shared across instances. The constructor resets it to false,
	 * and only the passing branch of setCheckValue sets it to true.
	 */
	private static boolean _performancesAsExpected = false;
	private String _ODTFilePath = "";
	/**
	 * Stays null if the constructor's try block fails before assigning it.
	 */
	private Utils_ODTSystems _pUtils_ODTSystems = null;
	/**
	 * These three fields are public static, so they keep the last endpoint chosen by setCheckValue
	 * beyond this instance. The ODT branch does not assign them, so in that mode they keep
	 * whatever values they held before.
	 */
	public static String _hostnamePL = "";
	public static String _hostnameDSLS = "";
	public static String _dc = "";
	/**
	 * The pass threshold is strictly greater than 4 Mb/s, so a bandwidth of exactly 4 is treated
	 * as a bandwidth failure.
	 */
	private static final double BANDWIDTH_MIN_SPEC=4;
	/**
	 * The pass threshold is strictly below 350 ms. When the latency timeout fires, the report
	 * shows ">350 ms" built from this constant.
	 */
	private static final double LATENCY_MAX_SPEC=350;
	/**
	 * setCheckStatus assigns this flag, and its last write there is false.
	 */
	public static boolean onlineFlag=false;

	/**
	 * Reads the ODT settings from a fixed file name in the working location. Any exception is
	 * logged and swallowed, so construction never fails.
	 */
	public Model_NetworkPerformances() {
		try {
			logger.debug("Started network performances tests");
			_performancesAsExpected = false;
			_ODTFilePath = "ODTNetworkPerformances.json";
			_pUtils_ODTSystems = new Utils_ODTSystems(_ODTFilePath);
		} catch (Exception e) {
			logger.error("Exception in Network performance model, check skipped :" + e.getMessage());
		}
	}

	@Override
	protected void setCheckName() {
		// The check label is HTML: an inline data-URI image followed by the text "Network
		// Performances".
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAC8AAAAoCAYAAABuIqMUAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAWlSURBVFhH7ZdfSFt3FMe/S9OrIV5NzKwzNjMVu7RiUucsjLjSuRVaOiZ0U/sgpXQdo2wg9EHYQ9nDqLCyh0GfZHQtY/RhfwuWlQoWka1uhdQ54zajVm8qVURjsTGNRsn2U8+9ucm9N3/UIUI/Lznnl5vc7+/3O7/fOee5fxnYpujoc1vyTPxWsUkxv4zI7BT6/wyg51EYnvkoJsJRBOnbFewGHZ7PyYK72ISaA0Ww5xvom/WzMfFL0/D+Oo6rA2H0LNNYmnB6Dg0VBWh6zQ7LThrMkPWJj87B1z2C1v4F+KI0tl50OtS5bGg+vBt8hkGcufjxQbT+HEB7eM2VYCJqC3nUOs2otuWCz+HBiWKiYQTnnyIwHoDHO4fvpyIQEibNGbJx4S0njto4GklNBuKXEfD04/zdcNxqcwYO5159EQ2uwpjYVLDJTPQPo+33IDrki8AWoKnmJTRXW2ggOWmKX8ZE1x842RdBhEY2st0SGuHnrizDF7WF5GmThnilcM5gwKUGF9wWPY1skOkRXP5xCtdlu5DOBFKuWcQ7gPNy4aY8fHOqavOEr1BQhuZTdrSYyGf09I3isld+2SpJLj40irbuEARyOXYIrzRWwG6kgc3EWIz6xmI0ZZGPKK53D8MTIleFJOLD8HawrVwiV8fhQp0Ljv9DuIjRjuYTZrhFVUthtHYIsXOWgHbM+wfw/k9z8JJbf8iFlmqePDUiCAoT6BmZxd2xRQgLUfhkicuSpYMr3wj3Pgtq9hcyXzvsgj33cfzeAonWo+WdV1BfonxeQzxL8d/14qNH5OaacetsOVQvsJUb47cHaOvNLMs6C3i8d7gEblsejciZRvtXQ2h9suZxxUW401iKxAygLn52EB9/HUDXqqPDueMHccaROPNlBEdYwrodAmfjcWy/BU7rSnKS1SyLQQRn2O4NzeD2cAgdKvFrMfG49G45nLnx/x/x9uFkZwgTqx6HT08fxNH8VUdCVfxE5z2c8NIyGvNw44MKWNc8Ighf1wN4zEUZJCdWvE0+xPVbk2ijFZXQ6XHuWDlbIHlYTuKHL0fxOU3Y6SzFlSNFaw6h8tppePyx/XfvLYwXzsJE8D2B9XAlmiozyKosdrmiUpw568K3Tg5xpye6jLZbg+iYJX+VItTuje2G1/8YAbJFlK9eZDEsrYwONaUFZIsYYXcUK7Pq+CNFvaIOD/uRl3HjDSMccf8RwdgUmYSllD1DNp6wsmSRbEIp3v8UPWQCBjhKyBRhW6yKfg7t3Qlv10QP/kAlrrydh1pSwJnMqJOUEiU5qCZzZXI+P5mEUnyYlQNkIpdLiPUksPgZ6xPQPpn+lcOVVuCzDyvRyULpzulyWBVq2C7nksmSVpBpk6N4PDArZiVGXrb69aiGJRt72KFsvTmYZvgQO43gc2XlcxxmWGU36djsY7LWUP2JBKsc08cAew77CM3hYqeYIDaKHiy3aZKJuhRkg6e6xPvXQ1wbyiBjrROFeE6etudZyiczNXmswSaTxWdb598bbxExh5l5Mhl8VnyOVYjnzTtiaXiRZVEy08Fqlk2cZddPbmoXVemxgKDserSa40sJZdjsyo5dT/NhCAl3azLido0hjE7i6j+JzW4GsAXwSSvPYc8uMgmleAuPGqk8Ud6tyeD5HWSJRHGtywdvkpo8KfKcw7o3R8LVp3Jgi+G0icNRdAkZ3By7OLjJlFgM4WKSmjwZgiAWZixkbCbYyRZREQ84yoxScvINBdI/eCb1pCb4WTGWoqVTEPWja0h8MWv2y14gO4aqeDgK0CR2TEtBtPem+WIW81IXF0fqli6RSO8Mror50sjjqKIkT9JJRTz38eYvYjeztWh1ceorz+CqdqNFqiu2ENZPNFSpt5+a4qErRN0hVr6SuzWwLu71fbBrqNRuwLcB2iu/DXgmfqvYxuKB/wAfqPg/RGPP7gAAAABJRU5ErkJggg==\" alt=\"\" /><div>Network Performances</div>";
	}

	@Override
	protected void setCheckValue() {
		// for each check, we have a list
		// in this case, only one element in the list _valueList
		List<String> _valueList1 = new ArrayList<>();
		Utils_BrowserVersion.initializeBrowserVersions();

		// The datacenter lookup decides both the tenant list and the defaultdc flag used below.
		// defaultdc is static, so tenants.defaultdc and Utils_ReadDataCenterInfo.defaultdc are the
		// same field.
		Utils_ReadDataCenterInfo tenants = new Utils_ReadDataCenterInfo();
		String value = "";

		List<JSONArray> tenantsArray = tenants.getDatacenters();

		// These two headers are checked in order. If no datacenter matches, the second assignment
		// replaces the default-datacenter text.
		if(tenants.defaultdc) {
			value="Network Performance computation is done with default datacenter \"Europe\", as you don't have access to geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a>.<br>Results are as follows:";
			logger.debug(value);
		}
		
		if(!tenants.isDatacenterFoundForTheCustomerLocation()) {
			value="There is no datacenter available for your location yet";
			value=value+ "<br><br><strong>What to do?</strong><br>Please contact Dassault Systèmes Sales Team with debugging traces.<br>(Kindly check \"-h\" option for more details)";
			logger.debug(value);
		}
		
		// The loop reads element 0 of each array. Dropping empty arrays first avoids an
		// IndexOutOfBoundsException. If every array is empty, the loop does not run, and value
		// keeps only a header set above or stays "".
		tenantsArray.removeIf(array -> array.isEmpty());
		logger.debug("tenantsArray: {}",tenantsArray);
		for(JSONArray tenantArray : tenantsArray) {
			// Every branch below assigns value from scratch, so the string stored after the loop
			// is the one built for the last tenant.
			JSONObject tenant = (JSONObject) tenantArray.get(0);
			String schema = "";
			String hostname = "";
			String port = "";
			String uri = "";	

			// ODT mode takes priority over the EU1 setting and over the geolocated tenant. In ODT
			// mode, the tenant object read above is ignored.
			if (_pUtils_ODTSystems.isODTModeEnabled()) {

				schema = _pUtils_ODTSystems.get("schema");
				hostname = _pUtils_ODTSystems.get("hostname");
				port = _pUtils_ODTSystems.get("port");
				uri = _pUtils_ODTSystems.get("uri");
			} else if (Main._EU1Datacenter) {
				logger.debug("EU1 datacenter is selected as default for legacy customer");
				schema = "https";
				hostname = "eu1-licensing-3.3dexperience.3ds.com";
				port = "443";
				uri = "";
				_hostnamePL = "eu1-licensing-3.3dexperience.3ds.com -p 443 -c 100";
				_hostnameDSLS = "eu1-licensing-3.3dexperience.3ds.com";
				_dc = "Europe";
			} else {
				logger.debug("Datacenter selected as per geo-location");
				schema = (String) tenant.get("schema");
				hostname = (String) tenant.get("hostname_DSLS");
				port = (String) tenant.get("port");
				uri = (String) tenant.get("uri");
				_hostnamePL = (String) tenant.get("hostname_PL");
				_hostnameDSLS = (String) tenant.get("hostname_DSLS");
				_dc = (String) tenant.get("datacenter");
			}

			// The US symbols force a '.' decimal separator. "#.##" keeps at most two decimals with
			// HALF_UP rounding, so 2.125 formats as "2.13" and 3.0 as "3".
			DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			df.setRoundingMode(RoundingMode.HALF_UP);

			logger.debug(schema);
			logger.debug(hostname);
			logger.debug(port);
			logger.debug(uri);

			// A result of -1 from either measurement is treated as "unable to compute", as the
			// messages below show.
			double bandwidth = Utils_NetworkBandwidth.Compute(schema, hostname, port, uri);

			logger.debug("bandwidth: " + bandwidth);

			double latency = Utils_NetworkLatency.Compute(hostname, port);

			logger.debug("latency: " + latency);

			// A results header with the datacenter name is added only when no header was set
			// earlier and the default datacenter is not in use. With no datacenter name, the
			// generic header is used instead.
			if (!"".equals(_dc) && value.isEmpty() && tenants.defaultdc==false) {
				value += "Network Performance computation results from \"" + _dc + "\" Geo Datacenter <br> are as follows: <br><br>";
			}else if(value.isEmpty() && tenants.defaultdc==false) {
				value += "Network Performance computation results are as follows: <br><br>";
			}

			// The branches are tested in order and the first match wins. This one covers a failed
			// bandwidth measurement with a usable latency, for example bandwidth -1 and latency
			// 120.
			if (bandwidth == -1 && latency > -1) {
				value = "Network performances (bandwidth and latency values) are NOT as expected";
				value = value + "<br>Unable to compute the network bandwidth value";
				value = value + "<br>Latency: " + df.format(latency) + " ms";
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}
			else if (latency==-1 && Utils_NetworkLatency.isTimeOutReached()==false && bandwidth > -1) {
				// This branch covers a failed latency measurement without a timeout and with a
				// usable bandwidth. Like most failure branches, it picks its advice text by
				// whether the default datacenter was used.
				value = "Network performances (bandwidth and latency values) are NOT as expected";
				value = value + "<br>Unable to compute the network latency value";
				if(bandwidth > -1) {
					value = value + "<br>Bandwidth: " + df.format(bandwidth) + "  Mb/s";
				}
				else {
					value = value + "<br>Unable to compute the network bandwidth value";
				}
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}
			else if(latency==-1 && Utils_NetworkLatency.isTimeOutReached()==false && bandwidth == -1) {
				// Both measurements failed and no timeout was recorded.
				value = "Network performances (bandwidth and latency values) are NOT as expected";
				value = value+ "<br>Unable to compute the network latency and bandwidth values";
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}
			else if(Utils_NetworkLatency.isTimeOutReached() && bandwidth>=BANDWIDTH_MIN_SPEC) {
				// When the timeout is reached, the latency is shown only as ">350 ms". Bandwidth
				// at or above 4 (>= here, unlike the strict > in the passing branch) is reported
				// as fine. For example, bandwidth 4 with a timeout lands here.
				value = "Network performances (latency value) are NOT as expected";
				value = value + "<br>Bandwidth: " + df.format(bandwidth)+ " Mb/s" + "<br>Latency:>" + df.format(LATENCY_MAX_SPEC) + " ms" ;
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}else if(Utils_NetworkLatency.isTimeOutReached() && bandwidth>-1 && bandwidth<BANDWIDTH_MIN_SPEC) {
				// The timeout was reached and the bandwidth is measurable but below 4 Mb/s, for
				// example 2.5, so both values are reported as failing.
				value = "Network performances (bandwidth and latency values) are NOT as expected";
				value = value + "<br>Bandwidth: " + df.format(bandwidth)+ " Mb/s" + "<br>Latency:>" + df.format(LATENCY_MAX_SPEC) + " ms" ;
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}else if(Utils_NetworkLatency.isTimeOutReached() && bandwidth==-1) {
				// The timeout was reached and the bandwidth measurement failed.
				value = "Network performances (latency value) are NOT as expected.";
				value = value + "<br>Bandwidth value can not be estimated" ;
				value = value+ "<br>Latency:>" + df.format(LATENCY_MAX_SPEC) + " ms";
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";

			}
			else if (bandwidth>BANDWIDTH_MIN_SPEC && latency < LATENCY_MAX_SPEC && latency > -1) {
				value = "Network latency and bandwidth values are as expected";
				value = value+ "<br>Bandwidth: " + df.format(bandwidth)+ " Mb/s" + "<br>Latency: " + df.format(latency) + " ms";
				_performancesAsExpected = true;
			}
			else if (bandwidth>BANDWIDTH_MIN_SPEC && latency >= LATENCY_MAX_SPEC) {
				// Good bandwidth with latency at or above 350 ms, for example 10 and 350, fails on
				// latency alone.
				value = "Network performances (latency value) are NOT as expected";
				value = value+ "<br>Bandwidth: " + df.format(bandwidth)+ " Mb/s" + "<br>Latency: " + df.format(latency) + " ms";
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}
			else if (bandwidth <= BANDWIDTH_MIN_SPEC && latency < LATENCY_MAX_SPEC && latency > -1) {
				// Bandwidth at or below 4 with good latency, for example 4 and 120, fails on
				// bandwidth alone.
				value = "Network performances (bandwidth value) are NOT as expected";
				value = value + "<br>Bandwidth: " + df.format(bandwidth)+ " Mb/s" + "<br>Latency: " + df.format(latency) + " ms";
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}
			else {
				// This branch catches the remaining cases, such as bandwidth 2 with latency 400,
				// where both values are out of spec.
				value = "Network performances (bandwidth and latency values) are NOT as expected";
				value = value+ "<br>Bandwidth: " + df.format(bandwidth)+ " Mb/s"+ "<br>Latency: " + df.format(latency) + " ms";
				if(tenants.defaultdc)
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to access geolocation <a href=\"https://geolocation-db.com/json/\" target=\"_blank\">URL</a> and ensure that Network Performance values are as per Dassault Systèmes prerequisites";
				else 
					value = value+ "<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Network Performance values are as per Dassault Systèmes prerequisites";
			}
			// With the default datacenter, a hint about choosing a datacenter or location is
			// appended; "&#45;" renders as a hyphen. The check on "What to do?" avoids repeating
			// that heading. The passing branch has no heading yet, so it gets the full form here.
			if(Utils_ReadDataCenterInfo.defaultdc)
			{
				if(!value.contains("What to do?"))
				{
					value = value+ "<br><br><strong>What to do?</strong><br>For accurate results you may run the tool using the option \"&#45;dc\" or \"&#45;u\" (ManagedDSLSEligibility.exe &#45;dc or ManagedDSLSEligibility.exe &#45;u) which will allow to set the apt Geo Datacenter or Location explicitly.";
				}
				else
				{
					value = value+ "<br><br>For accurate results you may run the tool using the option \"&#45;dc\" or \"&#45;u\" (ManagedDSLSEligibility.exe &#45;dc or ManagedDSLSEligibility.exe &#45;u) which will allow to set the apt Geo Datacenter or Location explicitly.";
				}
			}
		}
		// The single message for this check goes under key "1", matching the status and
		// specification entries.
		_valueList1.add(value);
		_valueMap.put("1", _valueList1);
		logger.debug(value);
	}

	@Override
	protected void setCheckStatus() {

		List<Map<String, String>> _statusList1 = new ArrayList<>();
		// The four branches cover every combination of the two booleans. A pass on the default
		// datacenter is downgraded to a warning that, per its text, does not affect the global
		// status.
		if (_performancesAsExpected == true && Utils_ReadDataCenterInfo.defaultdc ==true) {
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(status_warning, "Warning: does not affect the final global status"); // if warning then add comment
			_statusList1.add(statusMap);
			_npStatus=true;
		} else if (_performancesAsExpected == true && Utils_ReadDataCenterInfo.defaultdc ==false) {
			// A pass on a geolocated or explicitly chosen datacenter gets an OK status with a
			// blank comment.
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(status_ok, " ");
			_statusList1.add(statusMap);
			onlineFlag=true;
			onlineFlag=false;
			_npStatus=true;
		} else if (_performancesAsExpected == false && Utils_ReadDataCenterInfo.defaultdc == true) {
			// A failure clears the inherited _globalStatus, so the overall result fails regardless
			// of which datacenter was used.
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(status_ko, " ");
			_statusList1.add(statusMap);

			_globalStatus = false;
			_npStatus=false;
		} else if (_performancesAsExpected == false && Utils_ReadDataCenterInfo.defaultdc == false) {
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(status_ko, " ");
			_statusList1.add(statusMap);
			_globalStatus = false;
			_npStatus=false;
		}

		// The status list holds exactly one map with a single status key, stored under the same
		// key "1" as the value.
		_statusMap.put("1", _statusList1);
		logger.debug(_statusList1.toString());

	}

	@Override
	protected void setCheckSpecifications() {
		List<String> _specificationsList1 = new ArrayList<>();
		// The thresholds in this text are written by hand, using "&#62;" for '>' and "&#60;" for
		// '<'. They must be kept in line with BANDWIDTH_MIN_SPEC and LATENCY_MAX_SPEC.
		_specificationsList1.add(
				"<a href=\"https://media.3ds.com/support/progdir/all/?pdir=3Dexp&context=cloud&sub=.%5Cprerequisites%5Cstrategicplatforms_for_browser_and_native_os_client.html\" target=\"_blank\">Bandwidth and Latency Considerations</a>:<br>Bandwidth should be &#62; 4 Mb/s<br>Latency should be &#60; 350 ms");
		_specificationsMap.put("1", _specificationsList1);
	}
}
