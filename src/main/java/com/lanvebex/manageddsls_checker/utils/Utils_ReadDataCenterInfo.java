/*
 * Works out which data centers serve the customer's location and returns their descriptions from
 * bundled resources. getDatacenters gets an ISO3 country code from one of three places: the cached
 * or preset value, an enabled ODT file, or two public IP geolocation services whose parsed answers
 * are kept in static fields. If these fail, it falls back to FRA. For USA it maps the region to a
 * row in the states CSV, and for other countries it maps the country to up to two codes in the
 * countries CSV, then looks each code up by name in the JSON resource. Country, location data and
 * codes are static, so all instances share them and a country once found is reused.
 */
package com.lanvebex.manageddsls_checker.utils;

import com.lanvebex.manageddsls_checker.Default_DC_Warning;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_ReadDataCenterInfo {
	private static final Logger logger  = LoggerFactory.getLogger(Utils_ReadDataCenterInfo.class);
	
	final private static String _countryToDatacenterFile = "/assets/PC_Countries.csv";
	final private static String _stateToDatacenterFile   = "/assets/PC_USA_states.csv";
	final private static String _datacenterFile          = "/assets/datacenters.json";
	
  /**
   * Holds a log of outcomes rather than a flag: each geolocation attempt appends " true" or "
   * false", and isCustomerLocalisationFound only checks whether any attempt on this instance
   * appended true.
   */
  public			 String  		    _localisation        = ""; // false -> localisation service not reachable, true -> reachable
  /**
   * Cleared when resolving the country throws; getCountry then forces the FRA fallback.
   */
  public       boolean         readingCountryCode   = true;
  public static boolean sslException = false;
  /**
   * Only getDatacenters lowers it, when it ends up with no code; exposed through
   * isDatacenterFoundForTheCustomerLocation.
   */
  private      boolean _dataCenterCodeFoundForThisCountry = true; // true when a data center is found for the country
  

  /**
   * Parsed answer of the first geolocation service (keys country_code, state). It is static so one
   * fetch serves every instance, and lookups fetch only while both this and _locationData2 are
   * null.
   */
  private static JSONObject _locationData  = null;
  /**
   * Parsed answer of the second service (keys country, region), read only for keys the first
   * answer lacks.
   */
  private static JSONObject _locationData2 = null;
 

  
  private 	  String _ODTFilePath = "";
  private     Utils_ODTSystems   _pUtils_ODTSystems = null;

  
  /**
   * When ODT mode is on and the file has a non-empty country entry, getDatacenters uses that
   * country instead of the resolved one.
   */
  public Utils_ReadDataCenterInfo() {
	_ODTFilePath = "ODTDataCenterInfo.json";
	_pUtils_ODTSystems = new  Utils_ODTSystems(_ODTFilePath);
  }

  /**
   * Get the common console client description file
   * datacenters.json
   */
  public List<JSONArray> getDatacenters()
  {	
	  List<JSONArray> jsonarraylist = new ArrayList<JSONArray>();

	  // Called before the ODT check, so the IP lookup and the FRA fallback run even when ODT
	  // replaces the result.
	  String country = getCountry();
	  
	  //check if ODT mode
	  if (_pUtils_ODTSystems.isODTModeEnabled() && !(_pUtils_ODTSystems.get("country").isEmpty()))
	  {
		  //ODT detected
		  country = _pUtils_ODTSystems.get("country");
	  }
		  
	  logger.debug("Country code: {}",  country);
	  
	  // An empty country leaves the static dataCenterCode as a previous call left it, which is
	  // initially empty.
	  if(country.isEmpty()) {
		logger.debug("No country code found");
	  }
	  else if (country.contentEquals("USA")) {
		logger.debug("We are in USA, then read the file for states");
		
		// getUSAState falls back to California when no US state is known, e.g. when USA came from
		// ODT or setCountry.
		String stateFound = getUSAState();
		
		dataCenterCode = DataCentersForGivenState(stateFound);
			
	  }
	  else {
		dataCenterCode = DataCentersForGivenCountry(country);
		dataCenterCode.forEach(code->logger.debug("Data center code: {}", code));
	  }
		
	  // Empty when the CSV had no usable row or reading it failed, since both helpers log and
	  // return an empty list.
	  if(dataCenterCode.isEmpty()) {
			  logger.debug("No data center assigned to this country");
			  _dataCenterCodeFoundForThisCountry = false;
	  }
	  else {
		  jsonarraylist = readDatacenter(dataCenterCode);
		  
		  for (JSONArray jsonarray : jsonarraylist) {
				// Flattens each array for logging only: braces, brackets and quotes are stripped
				// and the text split on commas, so [{"name":"X","zone":"Y"}] logs "name: X" and
				// "zone: Y". The returned list is not changed.
				String line[] = jsonarray.toString().trim().replaceAll("[{}\\[\\]\"]", "").split(",");
				for(int i=0; i<line.length; i++) {
					if (!line[i].isEmpty()) {
						logger.debug("Data center info - {}",line[i].replaceAll(":", ": "));
					}
				}
		  }
	  }
	 
	  return jsonarraylist;
  }

	
	/*
	 * Define the proper data center code for a given country
	 * According to the CSV file, one or more data centers can be assigned
	 */
	private static List<String> DataCentersForGivenCountry(String country) {
		List<String> datacenter = new ArrayList<String>();
		
		try (InputStream input = Utils_ReadDataCenterInfo.class.getResourceAsStream(_countryToDatacenterFile)) {
			BufferedReader breader = new BufferedReader(new InputStreamReader(input));
			
			CSVParser csvParser = new CSVParser(breader, CSVFormat.DEFAULT.withFirstRecordAsHeader().withIgnoreHeaderCase().withTrim());
			// Keeps rows whose code column contains the country as a substring and uses only the
			// first one. With no match, get(0) throws, the generic catch logs it, and the list
			// stays empty.
			List<CSVRecord> records = csvParser.getRecords().stream().filter(item -> item.get("code").contains(country)).collect(Collectors.toList());
			
			// Empty datacenter1 or datacenter2 cells are skipped, so the list holds zero, one or
			// two codes in column order.
			if (!records.get(0).get("datacenter1").isEmpty())
				datacenter.add(records.get(0).get("datacenter1"));
			if (!records.get(0).get("datacenter2").isEmpty())
				datacenter.add(records.get(0).get("datacenter2"));
			
			csvParser.close();
		}catch(IOException e) {
			logger.error("Unable to read the datacenter csv file " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		catch(Exception e) {
			logger.error("Error when reading the datacenter csv file " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		
		datacenter.forEach(d->logger.debug("datacenter: {}",d));
		return datacenter;
	}
	
	/*
	 * USA states
	*/
	private static List<String> DataCentersForGivenState(String state) {
		List<String> datacenter = new ArrayList<String>();
		
		try {
			InputStream input = Utils_ReadDataCenterInfo.class.getResourceAsStream(_stateToDatacenterFile);
			BufferedReader breader = new BufferedReader(new InputStreamReader(input));
			
			CSVParser csvParser = new CSVParser(breader, CSVFormat.DEFAULT.withFirstRecordAsHeader().withIgnoreHeaderCase().withTrim());
			// Whitespace is removed on both sides because the geolocation JSON lost all whitespace
			// before parsing, so a region stored as NewYork still matches a New York row. Only the
			// first match and only its datacenter1 column are used.
			List<CSVRecord> records = csvParser.getRecords().stream().filter(item -> item.get("state").replaceAll("\\s+","").contains(state.replaceAll("\\s+",""))).collect(Collectors.toList());
			
			if (records != null)
				if (!records.isEmpty())
					if (!records.get(0).get("datacenter1").isEmpty()) {
						datacenter.add(records.get(0).get("datacenter1"));
					}
			
			csvParser.close();
		}catch(IOException e) {
			logger.error("Unable to read the datacenter csv file: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		catch(Exception e) {
			logger.error("Error when reading the datacenter csv file: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
		}
		
		datacenter.forEach(d->logger.debug("datacenter: {}",d));
		
		return datacenter;
	}
	
	
	private static List<JSONArray> readDatacenter(List<String> dataCenterCodeList) {
	    List<JSONArray> jsonArrayList = new ArrayList<JSONArray>();
		// A missing resource makes the reader constructor throw NullPointerException, caught
		// below, so the result is then empty.
		try (InputStream input = Utils_ReadDataCenterInfo.class.getResourceAsStream(_datacenterFile)) {
			BufferedReader breader = new BufferedReader(new InputStreamReader(input));
			
			 JSONParser parser = new JSONParser();
			 // Load in JSON responsefile
			JSONArray dataparsed = (JSONArray)parser.parse(breader);
			
			// Adds one array per requested code, in the same order, holding the entries whose name
			// equals that code exactly. A code with no entry gives an empty array, not a skipped
			// slot.
			for(String dataCenterCode: dataCenterCodeList) {
				//get the information for a given data center
				List<String> jsonArrayString = (List<String>)dataparsed.stream().filter(item -> ((JSONObject) item).get("name").toString().compareTo(dataCenterCode)== 0)
			            .collect(Collectors.toList());
			    
				 // Convert to JSONArray
			    JSONArray jsonArray = new JSONArray();
			    jsonArray.addAll(jsonArrayString);
			    jsonArrayList.add(jsonArray);
			}
	
		}catch(NullPointerException e) {
			  logger.error("Unable to read the datacenter file " + e.getMessage());
			  logger.error("", e.fillInStackTrace());
		  }
		catch (Exception e){
			 logger.error("Unable to parse the datacenter information " + e.getMessage());
			 logger.error("", e.fillInStackTrace());
		}
		
		return jsonArrayList;
	}

	
	/**
	 * Shared cache of the resolved ISO3 code: once it is non-empty, getCountry returns it without
	 * touching the network, and setCountry can preset it.
	 */
	private static String _countryISO3 = "";
	private String getCountry() {
		
		if(_countryISO3.isEmpty() == false){
			return _countryISO3;
		}
		
		try {
			
			// Fetches only when neither service has answered yet in this process.
			if(_locationData == null && _locationData2 == null)
				getLocationDataFromIPService();
			
			String countryCode = null;
			
			// Both services failed or were skipped, so FRA is used and defaultdc marks the
			// fallback.
			if (_locationData == null && _locationData2 == null) {
				logger.info("Country code is found to be null from geolocation URL"
						   +" thus country is set to France by default");
				
				logger.info("Country code is found to be null from LOCATION DATA2: "  
							+ _locationData2 + ". Thus country is set to France as a default DC");
				_countryISO3 = "FRA";
				defaultdc = true;
				
			} else {
				// Prefers the first service's country_code and reads the second service's country
				// only when that is missing.
				if(_locationData != null) {
					countryCode = (String) _locationData.get("country_code");
				}
				
				if(_locationData2 != null && countryCode == null) {	
					countryCode = (String) _locationData2.get("country");
				}

				// A blank or missing code leaves the cache empty, so getDatacenters sees no
				// country.
				if (countryCode != null && countryCode.trim().isEmpty() == false) {
					_countryISO3 = iso2CountryCodeToIso3CountryCode(countryCode);
				} 
			}
		
		} catch(java.util.MissingResourceException e) {
			// Locale.getISO3Country throws MissingResourceException for a two-letter code it
			// cannot map; the flag then forces FRA below.
			logger.error("Exception when getting the country from the IP info service : " + e.getMessage());
			readingCountryCode = false;
		} catch(Exception e) {
			logger.error("Exception when getting the country from the IP info service : " + e.getMessage());
			readingCountryCode = false;
		}
		
		if(readingCountryCode == false) { // unable to get the coutry code, set it to France(FR)
			logger.info("Exception While reading Country Code, thus country is set to France as a default DC");
			_countryISO3 = "FRA";
			defaultdc = true;
		}
		
		logger.debug("country {}",_countryISO3);
		
		return _countryISO3;
	}

	/**
	 * Sets the ISO3 country code without using the IP service.
	 * 
	 * @param countryISO3
	 */
	public static void setCountry(String countryISO3) {
		_countryISO3 = countryISO3;
		return ;
	}
	 
	
	public String getUSAState() {	
		
		if(_locationData == null && _locationData2 == null)
			getLocationDataFromIPService();
		
		String country, state = null;
		
		country = null;
		
		if (_locationData != null)
			country = (String) _locationData.get("country_code");
		
		if(_locationData2 != null && country == null)
			country = (String) _locationData2.get("country");
		
		// Compares the raw two-letter code, so a state is read only when the services themselves
		// place the customer in the US.
		if ("US".equals(country)) {
			if (_locationData != null)
				state = (String) _locationData.get("state");
			
			if(_locationData2 != null && state == null)	
				state = (String) _locationData2.get("region");
		}
			
		// also when the USA comes from -u or the ODT file and not from the IP services
		if (state == null) {
			state = "California";
			logger.info("US State is null, thus setting state as California") ;
		}
		
		return state;
	}
	
	/**
	 * Translate something like:
	 * Iso2 FR to Iso3 FRA
	 * @param iso2CountryCode
	 * @return
	 */
	private String iso2CountryCodeToIso3CountryCode(String iso2CountryCode) {
		// E.g. FR gives FRA and US gives USA, which matches the USA branch in getDatacenters.
		Locale locale = new Locale("", iso2CountryCode);
		return locale.getISO3Country();
	}
	
	public void getLocationDataFromIPService() {
		String json = "";
		
		HttpsURLConnection connection = null;
		
		// Runs only while the shared accessible flag lacks true. Inside the loop both services are
		// tried in order even after one succeeds, each after a proxy check that may open the
		// credentials dialog.
		if(!(Default_DC_Warning.getIsUrlAccessible().contains("true"))){
			String[] geoURLs = {"https://geolocation-db.com/json/","https://ipinfo.io/json"};
			for(int i=0; i<geoURLs.length ;i++)
			{
				String geoUrl = geoURLs[i];
				try {
					
						URL url = new URL(geoUrl);
		
			            logger.debug("Getting customer location from URL:" + url);
			            // Probes the URL through any system proxy and may prompt for proxy
			            // credentials before the real request; its result code is ignored here.
			            X53ProxyHelper.handleProxyAuthentication(url.toString());
			            connection = (HttpsURLConnection) url.openConnection();
			            
			            connection.setConnectTimeout(5000);
			            connection.setReadTimeout(5000);
			            connection.setRequestMethod("GET"); 
			                
			            logger.debug("checking response code for:" + url);
			            int responseCode = connection.getResponseCode();
		            
			            logger.debug("Responce Code " + responseCode);
			            
			            // Any status above 200, redirects included, counts as unreachable.
			            if (responseCode > 200) {
			                logger.debug("Unable to connect to the localisation service: {}",connection.getErrorStream());
			                logger.debug("Error code is: {}", responseCode);
			                _localisation += " false";
			                Default_DC_Warning.setIsUrlAccessible("false");
			            }
			            else if (responseCode == 200) {
			                Default_DC_Warning.setIsUrlAccessible("true");
							BufferedReader bufferReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
							
							String line = "";
							while ((line = bufferReader.readLine()) != null) {
									json += line;
									//Format the json to have one line per key
									line = line.trim().replaceAll("[{}\"]", "");
									if (!line.isEmpty()) {
										logger.debug("Network info - {}",line);
									}
							}
							bufferReader.close();
							// All whitespace goes, including inside values, which is why the state
							// match strips whitespace too.
							json = json.replaceAll("\\s+","");
							// The URL decides which static field receives the answer, because the
							// two services use different key names.
							if (geoUrl.contains("geolocation"))
							{
								_locationData = (JSONObject) new JSONParser().parse(json);
								logger.debug("Network info _locationData - {}",_locationData);
							}
							else if (geoUrl.contains("ipinfo"))
							{
								_locationData2 =  (JSONObject) new JSONParser().parse(json);
								logger.debug("Network info _locationData2 - {}", _locationData2);
							}
							_localisation += " true";
							json = "";
						}	
		        } catch (Exception e) {
		        	logger.error("Exception when getting the country from the IP info service: " + e.getMessage());
		        	_localisation += " false";
		        	Default_DC_Warning.setIsUrlAccessible("false");
		        	logger.error("", e.fillInStackTrace());
		        }
			}
		}
	}
	
	public boolean isCustomerLocalisationFound() {
		if(!(this._localisation.contains("true")))
			return false;
		else
			return true;
	}
	
	public boolean isDatacenterFoundForTheCustomerLocation() {
			return _dataCenterCodeFoundForThisCountry;
	}
	
	/**
	 * Codes from the last getDatacenters call; because it is static, a call with an empty country
	 * reuses them.
	 */
	private static List<String> dataCenterCode = new ArrayList<String>();
	/**
	 * Set whenever the country falls back to FRA.
	 */
	public static boolean defaultdc = false;
	
}
