/*
 * Decides whether the locally installed Firefox, Chrome and Edge versions meet a version
 * specification, and renders the result as an HTML check row through the AbstractModel hooks. The
 * constructor does all the work: it gets the detected versions from Utils_BrowserVersion (or from
 * the ODT file in ODT mode), refreshes the Chrome and Edge specification from
 * Utils_LatestBrowserVersion into browserVersion.json when that source is reachable, then compares
 * each browser and records the outcome in browserCompliant, browserRecommendation and the
 * browserFlag token string. setCheckValue turns those maps into per-browser HTML text, and
 * setCheckStatus reads browserFlag, so both rely on the constructor having finished first.
 */
package com.lanvebex.manageddsls_checker.model;

import com.lanvebex.manageddsls_checker.utils.Utils_BrowserVersion;
import com.lanvebex.manageddsls_checker.utils.Utils_LatestBrowserVersion;
import com.lanvebex.manageddsls_checker.utils.Utils_ODTSystems;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the name, value, status and specification maps inherited from AbstractModel; every entry
 * is stored under the single row key "1".
 */
public class Model_BrowserVersion extends AbstractModel 
{
	/**
	 * Standalone entry point that loads the detected browser versions before building the model,
	 * so the constructor finds them already set and does not initialize them a second time.
	 */
	public static void main(String[] args) 
	{
		try {
			new Utils_BrowserVersion();//Force to initialize Utils_BrowserVersion class
			Utils_BrowserVersion.initializeBrowserVersions();
			
			new Model_BrowserVersion();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("",e.fillInStackTrace());
		}
	}
	private static final Logger logger = LoggerFactory.getLogger(Model_BrowserVersion.class);
	/**
	 * Counts browsers that failed, whether undetected, below the major version or unreadable; it
	 * is incremented in the constructor and in versionComparison.
	 */
	int failedBrowserTest = 0;
	/**
	 * Collects one "true " or "false " token per browser outcome; setCheckStatus reports OK as
	 * soon as any token is "true", so a single passing or recommended browser is enough.
	 */
	String browserFlag = "";
	/**
	 * Static, so it grows by one for each detected browser on every instance built in the same
	 * JVM.
	 */
	private static int totalNumOfBrowsers = 0;
	private  boolean oneGPUflag=false;
	private static String statusString="";
	private static int lineCount=0;

	private static LinkedList<String> browsersListOK = new LinkedList<String>();
	private static LinkedList<String> browsersListKO = new LinkedList<String>();
	private static String browserStatusOK="";
	private static String browserStatusKO="";

	private boolean ok_Flag=false;
	private boolean ko_Flag=false;
	private static String string="";
	private static int browserCount=0;

	/**
	 * Static and public; set only when at least one of the three versions is usable, and
	 * setCheckValue lists browsers only when it is true.
	 */
	public static boolean browserFound = false;
	/**
	 * Specification versions read from the version map or JSON resource, keyed mfversion, cversion
	 * and eversion; an absent key leaves the empty string.
	 */
	String mfFullVersion = "";
	String cFullVersion = "";
	String eFullVersion = "";
	int cMajorVersion = 0;
	int eMajorVersion = 0;
	
	/**
	 * Runs the whole check. An exception that reaches the outer catch is only logged, so the
	 * instance is still built but may lack the default map entries added at the end.
	 */
	public Model_BrowserVersion() throws IOException, ParseException
	{
		
		
		// ODT mode reads its browser versions from this file instead of from the machine.
		_ODTFilePath = "ODTBrowserVersion.json";
		_pUtils_ODTSystems = new Utils_ODTSystems(_ODTFilePath);
		
		try {
			
			// Versions are re-detected only when all three are null, blank or "unknown"; if any
			// one is already known, the cached static values are reused as they are.
			if(
					((Utils_BrowserVersion.F_Version == null)   ||  (Utils_BrowserVersion.F_Version.trim().isEmpty()) || (Utils_BrowserVersion.F_Version.equals("unknown")))
					&&((Utils_BrowserVersion.G_Version == null)  ||  (Utils_BrowserVersion.G_Version.trim().isEmpty()) || (Utils_BrowserVersion.G_Version.equals("unknown")))
					&&((Utils_BrowserVersion.E_Version == null)  ||  (Utils_BrowserVersion.E_Version.trim().isEmpty()) || (Utils_BrowserVersion.E_Version.equals("unknown")))
					){		
				logger.debug("Calling initializeBrowserVersions from Browser version");
				Utils_BrowserVersion.initializeBrowserVersions();
			
			}
			
			// In ODT mode the file values replace whatever was detected, including values loaded
			// just above.
			if (_pUtils_ODTSystems.isODTModeEnabled()) {
				Utils_BrowserVersion.F_Version = _pUtils_ODTSystems.get("F_Version");
				Utils_BrowserVersion.G_Version = _pUtils_ODTSystems.get("G_Version");
				Utils_BrowserVersion.E_Version = _pUtils_ODTSystems.get("E_Version");
			}
			
			logger.info("Started browser version tests");
			
			// Continues if at least one browser has a usable version; otherwise the maps stay
			// empty and setCheckValue falls back to the "No browser has been found" text.
			if( ((Utils_BrowserVersion.F_Version != null) && !(Utils_BrowserVersion.F_Version.trim().isEmpty()) && !(Utils_BrowserVersion.F_Version.equals("unknown")))  
				||((Utils_BrowserVersion.G_Version != null) && !(Utils_BrowserVersion.G_Version.trim().isEmpty())  && !(Utils_BrowserVersion.G_Version.equals("unknown"))) 
				||((Utils_BrowserVersion.E_Version != null) && !(Utils_BrowserVersion.E_Version.trim().isEmpty())  && !(Utils_BrowserVersion.E_Version.equals("unknown"))) ) 
			{
				browserFound = true;
				
				// Only the leading component counts here, so "128.0.3" gives 128. A null or
				// non-numeric version is caught and becomes "unknown", which later marks that
				// browser as not found.
				int systemFirefoxMajorVersion = 0;
		        try {
		        	systemFirefoxMajorVersion = Integer.parseInt(Utils_BrowserVersion.F_Version.split("\\.")[0]);
		       	} catch (Exception e) {
		       		Utils_BrowserVersion.F_Version = "unknown";
		       		logger.error("Exception: "+e.getMessage());
		       		logger.error("",e.fillInStackTrace());
		       	}
		        
				int systemChromeMajorVersion = 0;
		        try {
		        	systemChromeMajorVersion = Integer.parseInt(Utils_BrowserVersion.G_Version.split("\\.")[0]);
		       	} catch (Exception e) {
		       		Utils_BrowserVersion.G_Version = "unknown";
		       		logger.error("Exception: "+e.getMessage());
		       		logger.error("",e.fillInStackTrace());
		       	}
		        
				int systemEdgeMajorVersion = 0;
		        try {
		        	systemEdgeMajorVersion = Integer.parseInt(Utils_BrowserVersion.E_Version.split("\\.")[0]);
		       	} catch (Exception e) {
		       		Utils_BrowserVersion.E_Version = "unknown";
		       		logger.error("Exception: "+e.getMessage());
		       		logger.error("",e.fillInStackTrace());
		       	}
			
		        
				// Asks for the latest published Chrome and Edge versions; accessible is false when
				// they could not be fetched, and then the bundled file values are used unchanged.
				Utils_LatestBrowserVersion latestBrowserVersion = new Utils_LatestBrowserVersion();
				
				boolean accessible=  latestBrowserVersion.getLatestBrowserVersion();
				// Get file path for browserVersion json
				// Parse putting all keys and values in standard_versionMap map
				// get the latest version map and update the browserVersion value map
				// writing back
				try {
			        // Rewrites the JSON file relative to the working directory, not the classpath
			        // copy, so the result persists only when the program runs from the project
			        // root.
			        if(accessible) {
			        	logger.debug("Updating JSON file with latest browser version values");
				        Map<String,String> latest_versionMap = latestBrowserVersion.getVersionMap();
					
						// path of JSON file to be read and re-written
						Path sourcePath = Paths.get("src/main/resources/assets/browserVersion.json");
						// read file contents and store in jsonString
						String jsonContent = Files.readString(sourcePath, StandardCharsets.UTF_8);
						logger.debug("Old json content:"+jsonContent);
					  
						// convert string to JSONObject
						JSONObject jsonObject = new JSONObject(jsonContent);
					  
						// Iterate over all the keys of
						// JSONObject and add each key-value pair
						// to standard_versionMap
						Iterator<String> keys = jsonObject.keys();
						// Copies every key of the existing file so that entries not refreshed
						// below, such as mfversion, are written back unchanged.
						while( keys.hasNext() ) {
							String key = keys.next();
							String value = jsonObject.getString(key);
							standard_versionMap.put(key,value);
						}
						logger.debug("Current Values");
						logger.debug("Current Chrome Browser Versions:" +standard_versionMap.get("cversion"));
						logger.debug("Current Edge Browser Versions:" +standard_versionMap.get("eversion"));
						// if new value for key "EdgeVersion" in latest_versionMap is NOT Null then update standard_versionMap
						if(latest_versionMap.get("EdgeVersion") != null)	{
							// Only Edge and Chrome are refreshed; Firefox always keeps the value
							// from the file.
							standard_versionMap.put("eversion", latest_versionMap.get("EdgeVersion"));
						}
						// if new value for key "ChromeVersion" in latest_versionMap is NOT Null then update standard_versionMap
						if(latest_versionMap.get("ChromeVersion") != null) {
							standard_versionMap.put("cversion", latest_versionMap.get("ChromeVersion"));
						}
						logger.debug("Updated Values");
						logger.debug("Latest Chrome Browser Versions:" +standard_versionMap.get("cversion"));
						logger.debug("Latest Edge Browser Versions:" +standard_versionMap.get("eversion"));
						
						// Writes the merged map back with 4-space indentation; any failure while
						// reading, parsing or writing lands in the catch below and only logs.
						JSONObject jsonObjectWrite = new JSONObject(standard_versionMap);
						Files.writeString(sourcePath, jsonObjectWrite.toString(4), StandardCharsets.UTF_8);
			        } else {
			        	// The version map stays empty on this path, which sends the comparison
			        	// below to the classpath resource.
			        	logger.debug("browserVersion JSON value updated Failed, Now it will use existing values to compare");
			        }
				} catch(Exception e) {
					logger.error("Exception:"+e.getMessage());
					logger.error("",e.fillInStackTrace());
					logger.error("browserVersion JSON value auto updated Failed, please update it manually");
				}
				// checking is browser match the above final json content.
				
				JSONParser parser = new JSONParser();
				org.json.simple.JSONObject jsonObject = null;
				
				// The map is filled only by the update step above, so a non-empty map means the
				// freshly merged values are used directly without reading any file again.
				if(standard_versionMap != null && !standard_versionMap.isEmpty()) {
					logger.debug("Using standard_versionMap for browser version check");
					jsonObject = new org.json.simple.JSONObject(standard_versionMap);
					
					if(jsonObject.containsKey("mfversion")) {
						mfFullVersion = (String)jsonObject.get("mfversion");
						logger.debug("Firefox Version Spec {}", mfFullVersion);
					}
					if(jsonObject.containsKey("cversion")) {
						cFullVersion = (String)jsonObject.get("cversion");
						logger.debug("Chrome Version Spec {}", cFullVersion);
						String[] _c = cFullVersion.split("\\.");
						// The major part of the spec is parsed here; a non-numeric cversion or
						// eversion throws to the outermost catch, which ends the constructor
						// before any browser is compared.
						cMajorVersion = Integer.parseInt(_c[0]);
						logger.debug("Chrome Full Version {}", cFullVersion);
						logger.debug("Chrome Version Spec Major {}", cMajorVersion);
					}
					if(jsonObject.containsKey("eversion")) {
						eFullVersion = (String)jsonObject.get("eversion");
						logger.debug("Edge Version Spec {}", eFullVersion);
						String[] _e = eFullVersion.split("\\.");
						eMajorVersion = Integer.parseInt(_e[0]);
						logger.debug("Edge Full Version {}", eFullVersion);
						logger.debug("Edge Version Spec Major {}", eMajorVersion);
					}
				} else {
					// Reads the bundled /assets/browserVersion.json from the classpath; a missing
					// resource leaves every spec value empty, and a parse error is caught and
					// logged locally.
					try (InputStream input = Model_BrowserVersion.class.getResourceAsStream(_browserVersion)) {
						
						logger.debug("Using old values for browser version comparision");
						if(null != input)
						{
							BufferedReader breader = new BufferedReader(new InputStreamReader(input));
							jsonObject  = (org.json.simple.JSONObject) parser.parse(breader);	
							
							if(jsonObject.containsKey("mfversion")) {
								mfFullVersion = (String)jsonObject.get("mfversion");
								logger.debug("Firefox Version Spec {}", mfFullVersion);
							}
							
							if(jsonObject.containsKey("cversion")) {
								cFullVersion = (String)jsonObject.get("cversion");
								logger.debug("Chrome Version Spec {}", cFullVersion);
								String[] _c = cFullVersion.split("\\.");
								cMajorVersion = Integer.parseInt(_c[0]);
								logger.debug("Chrome Full Version {}", cFullVersion);
								logger.debug("Chrome Version Spec Major {}", cMajorVersion);
							}
							
							if(jsonObject.containsKey("eversion")) {
								eFullVersion = (String)jsonObject.get("eversion");
								logger.debug("Edge Version Spec {}", eFullVersion);
								String[] _e = eFullVersion.split("\\.");
								eMajorVersion = Integer.parseInt(_e[0]);
								logger.debug("Edge Full Version {}", eFullVersion);
								logger.debug("Edge Version Spec Major {}", eMajorVersion);
							}
						}
					} catch (Exception e) {
				        	logger.error("Exception:"+e.getMessage());
				        	logger.error("",e.fillInStackTrace());
					}
				}
				
				try {
					// Firefox compares only its major number against mfversion; the "unknown"
					// check covers the value set when the major part failed to parse above.
					if(!(Utils_BrowserVersion.F_Version == ""  || Utils_BrowserVersion.F_Version.equals("unknown"))) {
						totalNumOfBrowsers++;
						// The spec is parsed as a double, so "115" works as 115.0 and installed
						// 128 passes; a spec with several dots such as "115.0.1" throws and skips
						// the Chrome and Edge checks that follow.
						if(systemFirefoxMajorVersion >= Double.parseDouble(mfFullVersion)) {
							logger.debug("Firefox All OK");
							browserFlag+="true ";
							browserCompliant.put("Firefox", true);
						} else {
							logger.debug("Firefox KO");
							browserFlag+="false ";
							browserCompliant.put("Firefox", false);
							AbstractModel._browserGlobalStatus.put("Firefox", false);
							failedBrowserTest++;
						}
				   }
				   else {
					    logger.debug("Firefox KO");
						browserFlag += "false "; 
						browserCompliant.put("Firefox", false);
						AbstractModel._browserGlobalStatus.put("Firefox", false);							
					   	failedBrowserTest++;				 
				   	}
				
				// Chrome is compared component by component against the full spec so that
				// patch-level differences can turn into a recommendation instead of a failure.
				if(!(Utils_BrowserVersion.G_Version == ""  || Utils_BrowserVersion.G_Version.equals("unknown")))
				   {
					totalNumOfBrowsers++;
					   	//compare minor / patches
					
					String[] existingChromeSplit = Utils_BrowserVersion.G_Version.split("\\.");
					String[] newChromeSplit = cFullVersion.split("\\.");
					String browserName = "Chrome";
					logger.debug("Checking Chrome Version");					
					// versionComparison records a verdict in browserCompliant or
					// browserRecommendation, unless every component matches, in which case it
					// records nothing.
					versionComparison(existingChromeSplit, newChromeSplit, browserName);
					
					// No entry in either map means an exact match such as 139.0.7258.66 against
					// 139.0.7258.66, which counts as compliant.
					if(!browserCompliant.containsKey(browserName) && !browserRecommendation.containsKey(browserName)) {
						logger.debug(browserName+" All OK, as version matched exactly");
						browserFlag+="true ";
						browserCompliant.put(browserName, true);	
					}
					
				   }
				   else {
					   logger.debug("Chrome KO");
						browserFlag += "false ";
						browserCompliant.put("Chrome", false);
						AbstractModel._browserGlobalStatus.put("Chrome", false);
						failedBrowserTest++;				
					}
				   
				   // Edge follows the same full comparison as Chrome, against eversion.
				   if(!(Utils_BrowserVersion.E_Version == ""  || Utils_BrowserVersion.E_Version.equals("unknown")))
				   {
					   totalNumOfBrowsers++;
					 	String[] existingEdgeSplit = Utils_BrowserVersion.E_Version.split("\\.");
						String[] newEdgeSplit = eFullVersion.split("\\.");
						String browserName = "Edge";
						logger.debug("Checking Edge Version");
						versionComparison(existingEdgeSplit, newEdgeSplit, browserName);

						if(!browserCompliant.containsKey(browserName) && !browserRecommendation.containsKey(browserName)) {
							logger.debug(browserName+" All OK, as version matched exactly");
							browserFlag+="true ";
							browserCompliant.put(browserName, true);				
						}
					   }
					   else {
						   logger.debug("Edge KO");
							browserFlag += "false "; 
							browserCompliant.put("Edge", false);
							AbstractModel._browserGlobalStatus.put("Edge", false);
							failedBrowserTest++;				 				
						}
				   
				   
				} catch (Exception e) {
					// An exception here stops the remaining browsers in this block; the defaults
					// below then mark them false.
					logger.error(e.getMessage());
					logger.error("",e.fillInStackTrace());
				}
				
				// Fills every missing entry with false so that setCheckValue never finds a null
				// for any of the three browsers.
				if(!browserCompliant.containsKey("Edge"))
					browserCompliant.put("Edge", false);
				if(!browserCompliant.containsKey("Chrome"))
					browserCompliant.put("Chrome", false);
				if(!browserCompliant.containsKey("Firefox"))
					browserCompliant.put("Firefox", false);
				if(!browserRecommendation.containsKey("Edge"))
					browserRecommendation.put("Edge", false);
				if(!browserRecommendation.containsKey("Chrome"))
					browserRecommendation.put("Chrome", false);
				if(!browserRecommendation.containsKey("Firefox"))
					browserRecommendation.put("Firefox", false);
				
			}else {
				logger.debug("No browser detected");
			}
			
		 	} catch (Exception e) {
		        	// The message is logged but the exception is not rethrown, so callers always
		        	// receive an instance.
		        	logger.error("Exception in browser model, check skipped :"+e.getMessage());
		        }
			
	}
	
	/**
	 * Walks both versions from the major component down, stopping at the first difference. A
	 * higher installed major passes and a lower one fails; a difference after the major only
	 * passes when higher, or raises a recommendation when lower. For example, 139.0.7258.66
	 * against 139.0.7258.128 matches up to index 3, where 66 < 128 gives a recommendation.
	 */
	public void versionComparison(String[] existingSplit, String[] newSplit, String browserName) {
		// Loops to the longer length so that extra trailing components are still compared against
		// zero.
		int length = Math.max(existingSplit.length, newSplit.length);
		for(int i=0;i<length;i++)
		{
			int e, n;
			try {
				// a missing component counts as 0: 139.0.7258 is 139.0.7258.0
				e = i < existingSplit.length ? Integer.parseInt(existingSplit[i]) : 0;
				n = i < newSplit.length ? Integer.parseInt(newSplit[i]) : 0;
			} catch (NumberFormatException x) {
				// an unreadable version fails this browser alone, the others are still compared
				logger.debug(browserName+" KO, as version can not be read: "+x.getMessage());
				browserFlag+="false ";
				browserCompliant.put(browserName, false);
				AbstractModel._browserGlobalStatus.put(browserName, false);
				failedBrowserTest++;
				break;
			}
			logger.debug("Comparing: existing ("+e+") and new ("+n+")"); 
			// Index 0 is the major version, the only position where a lower installed number is a
			// failure.
			if(i == 0 && e > n)
			{
				logger.debug(browserName+" All OK, as major version is higher");
				browserFlag+="true ";
				browserCompliant.put(browserName, true);
				break;
			}
			else if(i == 0 && e < n)
			{
				logger.debug(browserName+" KO, as major version is lower");
				browserFlag+="false ";
				browserCompliant.put(browserName, false);
				AbstractModel._browserGlobalStatus.put(browserName, false);
				failedBrowserTest++;
				break;
			}
			else if(i != 0 && e > n)
			{
				// A higher minor or patch passes at once, even when later components are lower,
				// for example 139.1.0 against 139.0.7258.
				logger.debug(browserName+" All OK, as minor version is higher");
				browserFlag+="true ";
				browserCompliant.put(browserName, true);
				break;
			}
			else if(i != 0 && e < n)
			{
				// A recommendation adds a "true " token but writes no browserCompliant entry, so
				// the constructor later defaults compliance to false while the recommendation
				// stays true.
				logger.debug(browserName+" Recommendation as minor version is lower");
				browserFlag+="true ";
				browserRecommendation.put(browserName, true);
				break;
			}
			else if(e == n)
			{
				// Equal components move on to the next index; if all are equal, the loop ends
				// without recording anything.
				logger.debug("continuing as both numbers matched");
			}
			else {
				logger.debug(browserName+" KO");
				browserFlag+="false ";
				browserCompliant.put(browserName, false);
				AbstractModel._browserGlobalStatus.put(browserName, false);
				failedBrowserTest++;
				break;
			}
		}
			
	}
	
	
	/**
	 * Sets the row heading as HTML: an inline image followed by the label "Browser".
	 */
	@Override
	protected void setCheckName()
	{
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADQAAAAtCAYAAADhoUi4AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAh+SURBVGhD3Zl7bFPXHce/C/o99u5xDA4BEuNZGZORghU3W0axRH9pjEHSMkUNrgZ5giAXVr3VnLjCtmCoXGLl/UpvdAgF9nAQc1hBslsYNhsqIS0XKlmQ4sB+k39nUNYeC2+e++93/N24//h/a0Kr6iuiphEGgBHYAAB8ReR/88v/G1/pTWjOQwR+ePju/QpZ/SVb6uJ0Rx93POz2IshhxojA33GJ/zcGpx+7yP5PNd/0iW78RwS2vTy05bO3yQIiB8WhLt2sHTiKqxTwOHyHiZ9NrEKSoVDMIjR5nzDB2bxjOGHCmyqsgBUKyQKuZNtLqrt2aO7Jbuyx+xBjRUhlhZkylSI0XwKTUUNTKCz3oBzUa8XwEfq/+pOb190kZTJDOBvGHcnNcXtql7Wb0Sy7LHRiNM4mWHEGq0qp0zoqcnaRvK7s9B6ybr8HG5ZJ4ZW1bXHCQhThKwQQDgAAAAAElFTkSuQmCC\" alt=\"\" /><div>Browser</div>";
	}
	/**
	 * Builds the HTML value cell from the maps filled by the constructor, one block per browser
	 * whose version is not "unknown", with update instructions added only for browsers that
	 * failed.
	 */
	@Override
	protected void setCheckValue()
	{
		String total = "";
		String link = "<a href=\"https://docs.example/browser-support-policy.html \" target=\"_blank\">Browser Support Policy</a>";
		
		// Each flag starts as "not compliant"; a compliant entry upgrades it, and a recommendation
		// then replaces it with text that names the spec version.
		String eFlag = "not compliant";
		String gFlag = "not compliant";
		String fFlag = "not compliant";
		try {
			if( null != browserCompliant.get("Firefox") && browserCompliant.get("Firefox")) {
				 fFlag = "compliant";
				 logger.debug("Firefox is compliant");
			} 
			if( null != browserCompliant.get("Chrome") && browserCompliant.get("Chrome")) {
				 gFlag = "compliant";
				 logger.debug("Google Chrome is compliant");
			} 
			if( null != browserCompliant.get("Edge") && browserCompliant.get("Edge")) {
				 eFlag = "compliant";
				 logger.debug("Microsoft Edge is compliant");
			} 
			
			// Firefox only ever gets the false default for recommendation from the constructor, so
			// this branch leaves fFlag as set above.
			if( null != browserRecommendation.get("Firefox") && browserRecommendation.get("Firefox")) {
				 fFlag = "compliant<br>Notice that recommended version is \""+mfFullVersion+"\"";
				 logger.debug("Firefox is recommended to update to "+mfFullVersion);
			} 
			if( null != browserRecommendation.get("Chrome") && browserRecommendation.get("Chrome")) {
				 gFlag = "compliant<br>Notice that recommended version is \""+cFullVersion+"\" (Latest Stable Channel Release)";
				 logger.debug("Google Chrome is recommended to update to "+cFullVersion);
			} 
			if( null != browserRecommendation.get("Edge") && browserRecommendation.get("Edge")) {
				 eFlag = "compliant<br>Notice that recommended version is \""+eFullVersion+"\" (Latest Stable Channel Release)";
				 logger.debug("Microsoft Edge is recommended to update to "+eFullVersion);
			} 

		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("",e.fillInStackTrace());
		}
		 
		try {
			// Reading F_Version before browserFound throws when the version is null; the catch
			// below then keeps whatever text was built so far.
			if(!Utils_BrowserVersion.F_Version.equals("unknown") &&  browserFound) 
			{
				if(total.isEmpty())
				{
					if(null != browserCompliant.get("Firefox") && browserCompliant.get("Firefox"))				
					{
						total+= "Browser Name: Mozilla Firefox"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.F_Version+"<br>"
								+"Version is "+fFlag;	
					}
					else {
						total+= "Browser Name: Mozilla Firefox"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.F_Version+"<br>"
								+"Version is "+fFlag
								+"<br><br>"
								+"<strong>What to do?</strong>"+"<br>"
								+"Please update to \""+mfFullVersion+"\" version (Validated platform)"+"<br>"
								+"For more details please refer to the "+link;
					}
				}
				else  
				{	
					if(null != browserCompliant.get("Firefox") && browserCompliant.get("Firefox"))				
					{
						total+= "<br><br>Browser Name: Mozilla Firefox"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.F_Version+"<br>"
								+"Version is "+fFlag;	
					}else {
							total+= "<br><br>Browser Name: Mozilla Firefox"+"<br>"
									+"Browser Version: "+Utils_BrowserVersion.F_Version+"<br>"
									+"Version is "+fFlag
									+"<br><br>"
									+"<strong>What to do?</strong>"+"<br>"
									+"Please update to \""+mfFullVersion+"\" version (Validated platform)"+"<br>"
									+"For more details please refer to the "+link;
							}
				}
				
			}
			// Blocks after the first one are separated by a blank line; the isEmpty test picks
			// between the leading form and the separated form.
			if(!Utils_BrowserVersion.G_Version.equals("unknown") &&  browserFound	)
			{
				if(total.isEmpty())
				{
					// Chrome and Edge count as fine when either compliant or recommended, so a
					// recommended browser shows the notice text without the "What to do?" section.
					if(null != browserCompliant.get("Chrome") && null != browserRecommendation.get("Chrome") && (browserCompliant.get("Chrome") || browserRecommendation.get("Chrome")))	
					{
						
						total+= "Browser Name: Google Chrome"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.G_Version+"<br>"
								+"Version is "+gFlag;
					}
					else {
						total+= "Browser Name: Google Chrome"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.G_Version+"<br>"
								+"Version is "+gFlag
								+"<br><br>"
								+"<strong>What to do?</strong>"+"<br>"
								+"Please update to \""+cFullVersion+"\" version (Latest Stable Channel Release)"+"<br>"
								+"For more details please refer to the "+link;
					}
				}
				else  
				{
					if(null != browserCompliant.get("Chrome") && null != browserRecommendation.get("Chrome") && (browserCompliant.get("Chrome") || browserRecommendation.get("Chrome")))				
					{
						total+= "<br><br>Browser Name: Google Chrome"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.G_Version+"<br>"
								+"Version is "+gFlag;	
					}else {
						total+= "<br><br>Browser Name: Google Chrome"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.G_Version+"<br>"
								+"Version is "+gFlag
								+"<br><br>"
								+"<strong>What to do?</strong>"+"<br>"
								+"Please update to \""+cFullVersion+"\" version (Latest Stable Channel Release)"+"<br>"
								+"For more details please refer to the "+link;
					}
				}
			}
			
			if(!Utils_BrowserVersion.E_Version.equals("unknown") &&  browserFound)
			{
				if(total.isEmpty())
				{
					if(null != browserCompliant.get("Edge") && null != browserRecommendation.get("Edge") && (browserCompliant.get("Edge") || browserRecommendation.get("Edge")))				
					{
						
						total+= "Browser Name: Microsoft Edge"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.E_Version+"<br>"
								+"Version is "+eFlag;	
					}
					else {
						total+= "Browser Name: Microsoft Edge"+"<br>"
								+"Browser Version: "+Utils_BrowserVersion.E_Version+"<br>"
								+"Version is "+eFlag
								+"<br><br>"
								+"<strong>What to do?</strong>"+"<br>"
								+"Please update to \""+eFullVersion+"\" version (Latest Stable Channel Release)"+"<br>"
								+"For more details please refer to the "+link;
					}
				}
				else  
				{	
					if(null != browserCompliant.get("Edge") && null != browserRecommendation.get("Edge") && (browserCompliant.get("Edge") || browserRecommendation.get("Edge")))				
					{
						total+= "<br><br>Browser Name: Microsoft Edge"+"<br>"
									+"Browser Version: "+Utils_BrowserVersion.E_Version+"<br>"
									+"Version is "+eFlag;	
					}else {
							total+= "<br><br>Browser Name: Microsoft Edge"+"<br>"
									+"Browser Version: "+Utils_BrowserVersion.E_Version+"<br>"
									+"Version is "+eFlag
									+"<br><br>"
									+"<strong>What to do?</strong>"+"<br>"
									+"Please update to \""+eFullVersion+"\" version (Latest Stable Channel Release)"+"<br>"
									+"For more details please refer to the "+link;
							}
				}
			}
		} catch (Exception e) {
	        	logger.error(e.getMessage());
	        	logger.error("",e.fillInStackTrace());
	        }
		
		// Reached when no browser was listed or an exception happened before any text was built;
		// forcing browserFlag to "false" makes setCheckStatus report KO.
		if(total.isEmpty()) {
			total = total+"No browser has been found"+"<br>"+"<br>"+"<strong>What to do?</strong>"+"<br>"
					+"You can download and install a browser according to the "+link;
			browserFlag = "false";
		}
		
		// The whole multi-browser text goes into one list entry under row key "1".
		List<String> _valueList1 = new ArrayList<String>();
		_valueList1.add(total);
		_valueMap.put("1", _valueList1);
		logger.debug("total: "+total);
		logger.debug("F version: {}",Utils_BrowserVersion.F_Version);
		logger.debug("G version: {}",Utils_BrowserVersion.G_Version);
		logger.debug("E version: {}",Utils_BrowserVersion.E_Version);
		logger.debug("oneGPUflag:"+oneGPUflag);
		logger.debug("browsersListKO.size():" + browsersListKO.size());
		logger.debug("browsersListOK.size():" + browsersListOK.size());
	}
	
	/**
	 * Chooses the row status from the browserFlag tokens left by the constructor and by
	 * setCheckValue.
	 */
	@Override
	protected void setCheckStatus()
	{
		
		List<Map<String, String>> _statusList2 = new ArrayList<Map<String, String>>();
		// Any "true" token, meaning a passing or recommended browser, makes the row OK.
		if(browserFlag.contains("true"))
		{
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_ok, " ");					
			_statusList2.add(statusMap);			
			_statusMap.put("1", _statusList2);
		}
		else if(browserFlag.contains("warning")) {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_warning, "Warning: does not affect the final global status");
			_statusList2.add(statusMap);
			_statusMap.put("1", _statusList2);
		}
		else
		{
			// Reached when every browser failed or none was found.
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(status_ko, " ");						
			_statusList2.add(statusMap);
			_statusMap.put("1", _statusList2);
		}
		logger.debug("ok_Flag:" + ok_Flag);
		logger.debug("ko_Flag:" + ko_Flag);
	}
	
	/**
	 * Adds the fixed requirement text and its link, stating that one compatible browser is enough,
	 * which is the rule setCheckStatus applies.
	 */
	@Override
	protected void setCheckSpecifications()
	{
		List<String> _specificationsList1 = new ArrayList<String>();
		_specificationsList1.add("<br><br><a href=\"https://docs.example/browser-support-policy.html\" target=\"_blank\">Browser version requirement</a><br>(at least one browser should be compatible) <br><br><br><br>");	
		_specificationsMap.put("1", _specificationsList1);
	}
	
	/**
	 * Per-browser verdict maps; instance initializers run before the constructor body even though
	 * they are declared here, so both maps exist when the checks begin.
	 */
	private Map<String, Boolean> browserCompliant = new HashMap<String, Boolean>();
	private Map<String, Boolean> browserRecommendation = new HashMap<String, Boolean>();
	/**
	 * Classpath location of the bundled specification, used only when the version map was not
	 * refreshed.
	 */
	private static String _browserVersion = "/assets/browserVersion.json";
    private String _ODTFilePath = "";
	private Utils_ODTSystems _pUtils_ODTSystems = null;
	
	/**
	 * Holds the merged specification after a successful refresh; it stays empty when the latest
	 * versions were not accessible.
	 */
	private Map<String, String> standard_versionMap = new HashMap<String, String>();
	
}
