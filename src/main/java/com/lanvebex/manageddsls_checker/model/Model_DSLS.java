/*
 * Probes one HTTPS host, the one named by Model_NetworkPerformances._hostnameDSLS, once in the
 * constructor and keeps the HTTP response code. update() later turns that code into an HTML
 * message and an ok, warning or ko status. The message and status also read
 * Utils_ReadDataCenterInfo.defaultdc and Model_NetworkPerformances._dc, so the host must be set
 * before construction and the other two before update(). A failed probe clears the shared
 * _globalStatus and sets anyException, while a pass with an explicit datacenter sets onlineFlag.
 */
package com.lanvebex.manageddsls_checker.model;

import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;
import com.lanvebex.manageddsls_checker.utils.X53ProxyHelper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class Model_DSLS implements the MDSLS Connection methods related to various
 * MDSLS check
 * 
 * 
 */
public class Model_DSLS extends AbstractModel {
    private static final Logger logger = LoggerFactory.getLogger(Model_DSLS.class);

    /**
     * Runs the connection test against the Managed DSLS host.
     * 
     */
    public Model_DSLS() throws IOException, InterruptedException
    {
        logger.info("Started DSLS connection tests");
        // Only the host comes from shared state, and the scheme is fixed, so the cast to
        // HttpsURLConnection in PreInstallCheckerConnection holds. A malformed host makes new URL
        // throw, and then no object is built. The constructor does not call update(), so the
        // caller must.
        String _hostname = "https://" + Model_NetworkPerformances._hostnameDSLS;

        URL url = new URL(_hostname);
        try {
            // The probe catches its own errors and returns -1, so returnCode stays meaningful even
            // when the host is unreachable.
            returnCode = PreInstallCheckerConnection(url);
        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage());
        }
    }

    /**
     * This method PreInstallCheckerConnection tests the HTTPS connection to
     * the given URL and returns the response code, or -1 on failure.
     * 
     * @param _url HTTPS URL
     * 
     */
    protected int PreInstallCheckerConnection(URL _url)
    {
        logger.debug("Tested URL {}", _url.toString());
        try {
            X53ProxyHelper.handleProxyAuthentication(_url.toString());
            HttpsURLConnection connection = (HttpsURLConnection) _url.openConnection();

            logger.debug("connection for managedDSLS:" + connection);
            // Send only a HEAD HTTP request that asks for the response
            // headers without response body
            connection.setRequestMethod("HEAD");
            // Both timeouts are 20000 ms, so an unreachable host fails after about 20 s per phase
            // instead of blocking; a timeout lands in the catch and yields -1.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            // Any HTTP status, such as 403 or 503, is returned as it is; only I/O errors, timeouts
            // or a failed cast reach the catch.
            int responseCode = connection.getResponseCode();
            logger.debug("Connection returned code {}", responseCode);
            return responseCode;
            
        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage());
            return -1;
        }

    }

    @Override
    public void setCheckName()
    {
        _name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADEAAAAjCAYAAAA9guKMAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAJjSURBVFhH7ZdBaNNgFMf/hjbiQjtHqWWViIpaKUx2KBaWgwjCLjIvvQ0RdQfxIPTmwdOuHoY3D2M3QWR4EURB9NTiPE0zhlGcG2NjQ6TdRp2LJZqYN0Td0i/p98Vs+LvkvUcK34/3Xprs+W6DHY5E1x3NrpAIf5zqC6hWl3Bv9ivebACmXZJjErR0AgOaij61073PB+FJWCvQn7xF2WhijUpbkct0YfhCHocVKjAQjoS1jBf3Z3Bz2aJCC/YqGL3Uix5GkRB2Yh36Ix8CDhsNXH8wjUXGn4iXmP+AOzNep5FQ0k5goqxhopRCf9ytmvUa7r6suUkLBEs0YUyuQadsS5KduHI67cbqSVzLx9zY5unUAhYp9kKwxBKqcz7G6E8a9ih+ptgDsRKrX/DxG8XbsbqCsVef3Hh+Grf1phv/xITB0AqxEuvej1MXC+OVdyiOVFAcr6EaoHFiJTIdOEJhMCRkkxR6IFDC7sLrOiqUBULah5xKsQeCJByBKQw9b2CWKkGQu5PIMZxQgAQfAUgybp05CplSLzhLcBKw6Tt1CP0ZSlrAUYKXgISB4jGMnGU0sOH0AshHILVfwfD5PAppliH6BRcJU5/ExWd+BGK4XEyj0GHBNCXIsozs8QPIKv4Ov0nbEi0F4jJKahwJSh0SB7sxWGAfl1a0JcHUgWQXHl/NI0WpCAIvtv8REkcgiSgJOPiWiJqAg6+dYBEYPKfhRg8lIcHcCUeAxz+xCJgkNgWMNj7SRMIkYbyProAD007oDysYmqPkNxSMlnsR8gr8RaBHbNTYFRJcXgD/Nf/HKRoAPwCIUvuLrHsgrQAAAABJRU5ErkJggg==\" alt=\"\" /><div>Connection to Managed DSLS</div>";
    }

    @Override
    public void setCheckValue()
    {
        // dc decides whether the message names a Geo, and the outer branch puts the
        // default-datacenter explanation in front. The else-if repeats the negation of the first
        // test, so exactly one of the two branches runs.
        String dc = Model_NetworkPerformances._dc;
        String dsls = "Managed DSLS service";
        if ((Utils_ReadDataCenterInfo.defaultdc)) {
            if (!"".equals(dc))
            {
                connectionValue = "All computations are done with default datacenter "+ " \"" + dc
                        + "\" Geo, as you don't have " + "access to geolocation <a href="
                        + "\"https://geolocation-db.com/json/\"" + " target=" + "\"_blank\">URL</a>.";
                connectionValue = connectionValue + "<br><br>" + "Connection to Managed DSLS service for"
                        + " " + "\"" + dc + "\"" + " Geo";
            }
            else
            {
                // When there is no dc name, the default message names Europe itself.
                connectionValue = "All computations are done with default datacenter " + "\"Europe\"" + " Geo,"
                        + " as you don't have " + "access to geolocation <a href=" + "\"https://geolocation-db.com/json/\""
                        + " target=" + "\"_blank\">URL</a>.";
                connectionValue = connectionValue + "<br><br>" + "Connection to Managed DSLS service";
            }
        } else if ( ! Utils_ReadDataCenterInfo.defaultdc){ // DC is set
            if (!"".equals(dc)) {
                connectionValue = "Connection to Managed DSLS service for" + " " + "\"" + dc + "\"" + " Geo";
            } else
            {
                connectionValue = "Connection to Managed DSLS service";
                }
            }

        logger.debug(connectionValue);
        // The outcome suffix is chosen by returnCode: 200 means success, -1 means no response at
        // all, and anything else is an HTTP error. Example: with dc "X", an explicit datacenter
        // and code 200, the result is "...service for "X" Geo succeeded" with no advice appended.
        if (returnCode == 200) {
            connectionValue = connectionValue + " succeeded";
            if (Utils_ReadDataCenterInfo.defaultdc) {
                connectionValue = connectionValue + "<br><br>" + "<strong>What to do?</strong>" + "<br>"
                + "You can contact your IT administrator to access geolocation <a href="
                + "\"https://geolocation-db.com/json/\"" + " target=" + "\"_blank\">URL</a><br>"
                + "For accurate results you may run the tool using the option \"-dc\" or \"-u\" (ManagedDSLSEligibility.exe -dc or ManagedDSLSEligibility.exe -u) "
                + "which will allow to set the apt Geo Datacenter or Location explicitly";
            }
        } else if (returnCode == -1) {
			connectionValue = connectionValue + " failed";
			if (Utils_ReadDataCenterInfo.defaultdc) {
				connectionValue = connectionValue + "<br><br>" + "<strong>What to do?</strong>" + "<br>"
						+ "You can contact your IT administrator to access " + dsls + " " + "and geolocation <a href="
						+ "\"https://geolocation-db.com/json/\"" + " target=" + "\"_blank\">URL</a><br>"
						+ "For accurate results you may run the tool using the option \"-dc\" or \"-u\" (ManagedDSLSEligibility.exe -dc or ManagedDSLSEligibility.exe -u) "
						+ "which will allow to set the apt Geo Datacenter or Location explicitly";
			} else {
				connectionValue = connectionValue + "<br><br>" + "<strong>What to do?</strong>" + "<br>"
						+ "You can contact your IT administrator to access " + dsls + "<br>"
						+ "For accurate results you may run the tool using the option \"-dc\" or \"-u\" (ManagedDSLSEligibility.exe -dc or ManagedDSLSEligibility.exe -u) "
						+ "which will allow to set the apt Geo Datacenter or Location explicitly";
			}
		} else {
            // An HTTP error code such as 403 gives "... failed with Return Code 403" plus advice
            // to contact IT, without the default-datacenter hint.
            connectionValue = connectionValue + " failed with Return Code " + returnCode + "<br><br>"
                    + "<strong>What to do?</strong>" + "<br>" + "You can contact your IT administrator to access "
                    + dsls;
        }
        List<String> _valueList1 = new ArrayList<>();
        _valueList1.add(connectionValue);
        // Key "1" matches the keys in _specificationsMap and _statusMap, so the three entries
        // describe one check row.
        _valueMap.put("1", _valueList1);
        logger.debug(connectionValue);
    }

    @Override
    public void setCheckStatus()
    {
        List<Map<String, String>> _statusList1 = new ArrayList<>();
        // The four branches cover every combination of success and defaultdc. The warning case, a
        // 200 with a default datacenter, leaves onlineFlag and anyException as they were.
        if (returnCode == 200 && Utils_ReadDataCenterInfo.defaultdc) {
            Map<String, String> statusMap = new HashMap<>();
            statusMap.put(status_warning, " ");
            _statusList1.add(statusMap);
        }
        else if (returnCode == 200 && ! Utils_ReadDataCenterInfo.defaultdc) {
            Map<String, String> statusMap = new HashMap<>();
            statusMap.put(status_ok, " ");
            _statusList1.add(statusMap);
            // Only this branch marks the host online.
            onlineFlag = true;
            anyException = false;
        }
        else if (returnCode != 200 && Utils_ReadDataCenterInfo.defaultdc) {
            Map<String, String> statusMap = new HashMap<>();
            statusMap.put(status_ko, " ");
            _statusList1.add(statusMap);
            anyException = true;
            _globalStatus = false;
        }
        else if (returnCode != 200 && ! Utils_ReadDataCenterInfo.defaultdc) {
            Map<String, String> statusMap = new HashMap<>();
            statusMap.put(status_ko, " ");
            _statusList1.add(statusMap);
            anyException = true;
            _globalStatus = false;
        }
        _statusMap.put("1", _statusList1);
    }

    @Override
    protected void setCheckSpecifications()
    {
        List<String> _specificationsList1 = new ArrayList<>();
        String ssln = "Managed DSLS";
        // The specification text is constant, so repeated update() calls overwrite key "1" with an
        // equal list.
        _specificationsList1.add("Connection to "+ ssln +" service must be "
                + "successful " + "<br><br>" + "<a href=" + "\"" + "https://www.3ds.com/support/3dexperience-platform-on-cloud-support/" + "\"" + " target=" + "\"_blank\"" + ">Click Here" + "</a>" + " "
                + "to get live status of "+ ssln);
        _specificationsMap.put("1", _specificationsList1);
    }

    /**
     * Starts at -1, so it reads as a failed probe until the constructor stores a real code.
     */
    private int returnCode = -1;

    private String connectionValue;
    public static boolean sslException = false;
    /**
     * Static, so shared by all instances; a later failing probe sets anyException again but leaves
     * a previously set onlineFlag true.
     */
    public static boolean anyException = false;
    public static boolean onlineFlag = false;
}
