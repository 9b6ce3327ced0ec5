/*
 * Parses the command line into local switches, static flags and Utils_Logger settings, then either
 * decrypts a log file and returns, or runs the checker. The checker run goes in order through a
 * version check, a terms-of-use dialog, optional user-location and datacenter choices that feed
 * Utils_ReadDataCenterInfo.setCountry, the splash screen, the Controller (on Windows only) and an
 * optional copy of the zip and csv outputs. Static fields set while parsing are read later in
 * main, and several of them are public. A daemon timer ends the process after 600000 ms, whatever
 * stage it has reached.
 */
package com.lanvebex.manageddsls_checker;

import ch.qos.logback.classic.Level;

import com.lanvebex.manageddsls_checker.utils.Utils_Logger;
import com.lanvebex.manageddsls_checker.utils.Utils_NetworkConfigureConnection;
import com.lanvebex.manageddsls_checker.utils.Utils_ODTSystems;
import com.lanvebex.manageddsls_checker.utils.Utils_ReadDataCenterInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the entry point and the static flags it fills from the command line; the public flags and
 * the datacenter accessor pair are reachable from other classes.
 */
public class Main
{
	
    /**
     * SLF4J logger for all progress and error messages written by main.
     */
    private final static Logger logger = LoggerFactory.getLogger(Main.class);


    /**
     * Returns early, or exits with status 1, on help, a missing debug directory, unknown arguments
     * or a bad -geo value; decrypt mode returns without running the checker; any exception not
     * handled inside is logged and ends the process with status 1.
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {
        // Created first so that the option handlers can set the trace level, file paths and
        // encryption on it before activate() is called.
        Utils_Logger loggerManager = new Utils_Logger();
        // The same literal directory is the one the -d handling below requires to exist.
        Utils_ODTSystems.setODTDirPath("c:\\tmp");
        // Limits JDK TLS clients to TLSv1.2; it is set before any network work, so connections
        // opened later, such as by the version check, use it.
        System.setProperty("jdk.tls.client.protocols","TLSv1.2");

    	
    	
    	
        // Used only on the Windows branch, to load the models and show the view.
        Controller controller = new Controller();
       // Timer(true) runs on a daemon thread, so the timer alone does not keep the JVM alive; it
       // only ends a run that lasts too long.
       Timer timer = new Timer(true);
        // The delay is in milliseconds: 600000 ms is 600 seconds, so 10 minutes after startup
        // System.exit(0) ends the process with a success status, even while dialogs or the view
        // are still open.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	logger.debug("Time limit exceeded. Exiting application.");
                System.exit(0);

            }
        }, 600000 );
    	
        
        try  {
        	// Defaults: hideSplash false, decrypt false, encrypt true, termsofuse true; for
        	// example, running with -silent -accept ends with hideSplash true and termsofuse
        	// false.
        	Boolean hideSplash = false;
            Boolean decrypt = false;
            Boolean encrypt = true;
            Boolean termsofuse = true;
            CommandLineParser parser = new DefaultParser();

            // options is the set used for parsing and holds every option; helpOptions is only what
            // the help output lists, so -s, -o, -z, -t, -pu and -pp are accepted but not shown.
            Options options = new Options();
            Options helpOptions = new Options();
            Option help = new Option("h", "help", false, "display help");
            help.setRequired(false);
            options.addOption(help);
            helpOptions.addOption(help);

            // Takes one value, the log path passed to loggerManager.setFilePath.
            Option log = new Option("l", "logpath", true, "change log directory");
            log.setArgs(1);
            log.setType(String.class);
            log.setArgName("LOG PATH");
            log.setRequired(false);
            options.addOption(log);
            helpOptions.addOption(log);

            // Built with hasArg false, but setArgs(1) then makes it take one value: the directory
            // that receives the output copies.
            Option path = new Option("p", "Path", false, "specify directory path to store output files");
            path.setArgs(1);
            path.setType(String.class);
            path.setArgName("DIRECTORY PATH");
            path.setRequired(false);
            options.addOption(path);
            helpOptions.addOption(path);            

            Option debug = new Option("d", "debug", false, "sets logger at debug level");
            debug.setRequired(false);
            options.addOption(debug);
            helpOptions.addOption(debug);
            
            Option silent = new Option("silent", "silent", false, "execute the tool in silent mode");
            silent.setRequired(false);
            options.addOption(silent);
            helpOptions.addOption(silent);
            
            Option accept = new Option("accept", "accept", false, "terms and conditions accepted by default");
            accept.setRequired(false);
            options.addOption(accept);
            helpOptions.addOption(accept);
            
            // -eu only sets the public _EU1Datacenter flag; main itself never reads it.
            Option legacycustomer = new Option("eu", "legacycustomer", false, "set datacenter as EU1 irrespective of customer geo-location");
            legacycustomer.setRequired(false);
            options.addOption(legacycustomer);
            helpOptions.addOption(legacycustomer);
            
            // -u, -dc and -geo each suppress the default datacenter warning; -u and -dc open a
            // selection panel later, while -geo takes the Geo name as its value.
            Option userlocation = new Option("u", "userlocation", false, "specify user location");
            userlocation.setRequired(false);
            options.addOption(userlocation);
            helpOptions.addOption(userlocation);
            
	    Option datacenter = new Option("dc", "datacenter", false, "select the apt Geo Datacenter location from the dropdown");
            datacenter.setRequired(false);
            options.addOption(datacenter);
            helpOptions.addOption(datacenter);

            // The value must match one of the names handled in the _datacenterLocationwopanel
            // branch, e.g. "US West"; any other value ends the program with an error dialog.
            Option wodatacenter = new Option("geo", "Geo", false, "specify Geo Datacenter location as an argument e.g. \"US West\",\"Europe\", \"China Mainland\"");
            wodatacenter.setArgs(1);
            wodatacenter.setType(String.class);
            wodatacenter.setArgName("Geo Datacenter");
            wodatacenter.setRequired(false);
            options.addOption(wodatacenter);
            helpOptions.addOption(wodatacenter); 
            
            Option ipaddress = new Option("ip", "ipaddress", false, "display public ip address");
            ipaddress.setRequired(false);
            options.addOption(ipaddress);
            helpOptions.addOption(ipaddress);


            // Options from here on are added only to options, so the printed help omits them.
            Option splash = new Option("s", "nosplash", false, "disable splash screen");
            splash.setRequired(false);
            options.addOption(splash);

            // -f switches the run into decrypt mode: the file is decrypted and main returns before
            // any checker step.
            Option encryptedFilePath = new Option("f", "encryptedfilepath", true, "encrypted file path (directory and filename)");
            encryptedFilePath.setArgs(1);
            encryptedFilePath.setType(String.class);
            encryptedFilePath.setArgName("ENCRYPTED FILE PATH");
            encryptedFilePath.setRequired(false);
            options.addOption(encryptedFilePath);
            helpOptions.addOption(encryptedFilePath);

            Option decryptedFilePath = new Option("o", "decryptedfilepath", true, "decrypted file path (directory and filename)");
            decryptedFilePath.setArgs(1);
            decryptedFilePath.setType(String.class);
            decryptedFilePath.setArgName("DECRYPTED FILE PATH");
            decryptedFilePath.setRequired(false);
            options.addOption(decryptedFilePath);

            Option disableEncryption = new Option("z", "noencrypt", false, "No log file encryption");
            disableEncryption.setRequired(false);
            options.addOption(disableEncryption);

            Option noTerms = new Option("t", "noterms", false, "no terms of use");
            noTerms.setRequired(false);
            options.addOption(noTerms);
            
            // The credentials are passed on only when both -pu and -pp are present; either one
            // alone is parsed and then ignored.
            Option proxyUser = new Option("pu", "proxyUser", true, "User for authentificated proxy");
            proxyUser.setRequired(false);
            options.addOption(proxyUser);

            Option proxyPassword = new Option("pp", "proxyPassword", true, "Password for authentificated proxy");
            proxyPassword.setRequired(false);
            options.addOption(proxyPassword);

            CommandLine cmd;

            try {
                // DefaultParser throws ParseException for unknown options or missing values; the
                // catch below handles that case and exits with status 1.
                cmd = parser.parse(options, args);

				// Prints usage to the console and shows it in a dialog, then exits with status 1;
				// System.exit does not return normally, so the return after it only ends the
				// method's flow for the compiler.
				if(cmd.hasOption("h")){
					HelpFormatter formatter = new HelpFormatter();
					formatter.printHelp( "managedDSLS", helpOptions, true );
					String message = "Usage:\n" +
							"-d : Generate additional debug traces when requested by DASSAULT SYSTEMES Support\n " +
							"    (Traces in encrypted format will be generated in C:\\tmp directory. Ensure that C:\\tmp folder is present prior to using this option)\n" +
							"-l : Specify user-defined file path (alongwith filename) to store debug trace file\n" +
							"-p : Specify user-defined directory path to store output html report\n" +
							"-ip : Display Public IP address in the html report in case requested by DASSAULT SYSTEMES Support \n" +
							"-eu : Force the datacenter location to be set as \"Europe Geo\" and carry out further computations with respect to this datacenter location\n" +
							"-u : Force the geolocation in case the detected location for your ManagedDSLS user don’t correspond to your mapped datacenter location\n" +
							"-dc : Force the Geo datacenter location in the appeared panel in case the detected location datacenter for your ManagedDSLS user doesn't correspond to your datacenter location\n" +
							"-geo : Force the Geo datacenter location as an argument in case the detected location datacenter for your ManagedDSLS user doesn't correspond to your datacenter location\n " +
							"       (e.g. \"US West\",\"Europe\", \"China Mainland\", etc..)\n" +
							"-silent : Execute the ManagedDSLS Eligibility Tool in silent mode\n" +
							"-accept : Accept the Terms and Conditions by default without user interaction\n" ;
					JOptionPane.showMessageDialog(new JFrame(), message, "Help Options", JOptionPane.PLAIN_MESSAGE);
					System.exit(1);
					return;
				}

                // Raises the trace level to DEBUG and requires C:\tmp to exist; if it is missing,
                // a warning dialog is shown and the process exits with status 1.
                if (cmd.hasOption("d")) {
                   logger.debug("Debugger option selected");
                    loggerManager.setTraceLevel(Level.DEBUG);
                    File f = new File("C:\\tmp");
                    if (!f.exists()){
                    	String message = "C:\\tmp directory not found on workstation\n" +
                    			"Traces in encrypted format will be generated in C:\\tmp directory. Thus, please ensure that C:\\tmp folder is present with read-write access prior to using the option -d\n";
                    	JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
                		System.exit(1);
                    	return;
                    }
                }

                if (cmd.hasOption("l")) {
                    logger.debug("FilePath: {}", cmd.getOptionValue("l"));
                    loggerManager.setFilePath(cmd.getOptionValue("l"));
                }

				// Only stores the target directory; the copy itself happens after the checker has
				// run, near the end of main.
				if (cmd.hasOption("p")) {
                    logger.debug("FilePath: {}", cmd.getOptionValue("p"));
                    copyLocation = cmd.getOptionValue("p");
                    _copyToNewLocation=true;
                }

                if (cmd.hasOption("s")) {
                    hideSplash = true;
                }

                // Silent mode also hides the splash screen, whether or not -s was given.
                if (cmd.hasOption("silent")) {
                    // getOptionValue returns null for an option that takes no value, so this debug
                    // line and the similar ones below log null.
                    logger.debug("Silent: {}", cmd.getOptionValue("silent"));
                    silentmode = true;
                    hideSplash = true;
                }
                
                // -accept and -t both clear termsofuse, so either one skips the terms dialog.
                if (cmd.hasOption("accept")) {
                    logger.debug("AcceptTnC: {}", cmd.getOptionValue("accept"));
                    termsofuse=false;
                }
                
                if (cmd.hasOption("eu")) {
                    logger.debug("EU1 datacenter is selected for legacy customer");
                    _EU1Datacenter=true;
                }
                
                if (cmd.hasOption("u")) {
                    logger.debug("User Location: {}", cmd.getOptionValue("u"));
                    _userLocation=true;
                    _NoDcWarningMessage = true;
                }
                
                if (cmd.hasOption("dc")) {
                    logger.debug("Datacenter Location: {}", cmd.getOptionValue("dc"));
                    _datacenterLocation=true;
                    _NoDcWarningMessage = true;
                }
                
                if (cmd.hasOption("geo")) {
                    logger.debug("Geo Datacenter Location: {}", cmd.getOptionValue("geo"));
                    _dc=cmd.getOptionValue("geo");
                    _datacenterLocationwopanel=true;
                    _NoDcWarningMessage = true;
                }
                
                if (cmd.hasOption("ip")) {
                    logger.debug("Public IP Address: {}", cmd.getOptionValue("ip"));
                    _ipaddress=true;
                }
                
                // decrypt is acted on only after parsing finishes, so a -o given with -f is
                // applied before decryption starts.
                if (cmd.hasOption("f")) {
                    logger.debug("Encrypted FilePath: {}", cmd.getOptionValue("f"));
                    loggerManager.setEncryptedFilePath(cmd.getOptionValue("f"));
                    decrypt = true;
                }
                
                if (cmd.hasOption("o")) {
                    logger.debug("decrypted FilePath: {}", cmd.getOptionValue("o"));
                    loggerManager.setDecryptedFilePath(cmd.getOptionValue("o"));
                }
                
                // Turns off log encryption; the value reaches loggerManager through setEncrypt
                // just before activation.
                if (cmd.hasOption("z")) {
                    logger.debug("desactivate encryption: {}", cmd.getOptionValue("z"));
                    encrypt = false;
                }
                
                if (cmd.hasOption("t")) {
                    logger.debug("desactivate terms of use: {}", cmd.getOptionValue("t"));
                    termsofuse = false;
                }
                
                if (cmd.hasOption("pu") && cmd.hasOption("pp")) {
                    Utils_NetworkConfigureConnection.setProxyCredentials(cmd.getOptionValue("pu"), cmd.getOptionValue("pp"));
                }
                

                // when default options have been set
                loggerManager.setEncrypt(encrypt);
                // setEncrypt comes first so that activation sees the final encryption choice.
                loggerManager.activate();

            }
            catch (ParseException pe) {
                // Parse failure path: prints the help table, shows a warning dialog listing the
                // options, and exits with status 1.
                logger.error("Unknown argument, please refer to the following table");
                HelpFormatter formatter = new HelpFormatter();
                formatter.printHelp( "managedDSLS", helpOptions, true );
                String message = "Unknown command-line option used. Please refer to the below table to know the proper usage:\n" +
                		"-h : Display the usage of command and help of a list of common options\n" +
                		"-d : Generate additional debug traces when requested by DASSAULT SYSTEMES Support\n" +
						"     (Traces in encrypted format will be generated in C:\\tmp directory. Ensure that C:\\tmp folder is present prior to using this option)\n" +
                		"-l : Specify user-defined file path (alongwith filename) to store debug trace file\n" +
                		"-p : Specify user-defined directory path to store output html report\n" +
						"-ip : Display Public IP address in the html report in case requested by DASSAULT SYSTEMES Support \n" +
						"-eu : Force the datacenter location to be set as \"Europe Geo\" and carry out further computations with respect to this datacenter location\n" +
						"-u : Force the geolocation in case the detected location for your ManagedDSLS user don’t correspond to your mapped datacenter location\n" +
						"-dc : Force the Geo datacenter location in the appeared panel in case the detected location datacenter for your ManagedDSLS user doesn't correspond to your datacenter location\n" +
						"-geo : Force the Geo datacenter location as an argument in case the detected location datacenter for your ManagedDSLS user doesn't correspond to your datacenter location\n " +
						"       (e.g. \"US West\", \"Europe\", \"China Mainland\", etc..)\n" +
						"-silent : Execute the ManagedDSLS Eligibility Tool in silent mode\n" +
						"-accept : Accept the Terms and Conditions by default without user interaction\n";
                JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
				System.exit(1);
				return;
            }

            // Decrypt mode stops here, so the version check, terms, location panels and checker
            // never run.
            if (decrypt) {
                logger.debug("STARTED managedDSLS DECRYPT TOOL");
               loggerManager.decrypt();
               logger.debug("ENDED managedDSLS CHECKER DECRYPT TOOL");
               return;
            }
            loggerManager.activate();
            
            try {
            	// Failures of the version check are logged and the run continues; only when the
            	// static flag downloading_new_version is true does the process exit with status 1.
            	Exe_Version_Update exe_Version_Update = new Exe_Version_Update();
                exe_Version_Update.checkExeVersion();
                if (Exe_Version_Update.downloading_new_version) {
                	System.exit(1);
                }
            } catch (Exception e) {
                logger.error("Exception Occured While Checking for exe_version_update");
                logger.error("", e);
            }

           
            // Polls every 10 ms until the dialog reports acceptance; apart from the 10-minute
            // timer there is no timeout.
            if (termsofuse) {
                TermsOfUse tos = new TermsOfUse();
                tos.displayTermsOfUse();
                while(!tos.getAcceptedToS())
                {
         		    Thread.sleep(10);
                }
            }
            
            // Waits in the same 10 ms polling loop until the panel returns a non-empty location,
            // then passes it on as the country.
            if (_userLocation) {
                UserLocation uLocation = new UserLocation();
                uLocation.displayUserLocationPanel();
                while(uLocation.getUserLocation().isEmpty())
                {
         		    Thread.sleep(10);
                }
                Utils_ReadDataCenterInfo.setCountry(uLocation.getUserLocation());

            }
            
            // The same instance is closed with CloseSplashScreenFinal at the end of main; on a
            // non-Windows system CloseSplashScreen is also called first.
            SplashScreen splashScreen = SplashScreen.getInstance();
       		splashScreen.InitializeSplashScreen(hideSplash);
       		

       		// Runs only when none of -u, -dc or -geo was given; any exception from the geolocation
       		// check is logged and the run continues.
       		if (!_NoDcWarningMessage) {
                try {
                	Default_DC_Warning dc_Warning = new Default_DC_Warning();
                	dc_Warning.checkGeolocationAccess();
        			} catch (Exception e) {
                        logger.error("", e.fillInStackTrace());
        			}
			}

            // Waits until the panel returns a non-empty short datacenter code, then maps it to a
            // three-letter country code for setCountry; for example "APK" gives "KOR" and "USW"
            // gives "CAN".
            if (_datacenterLocation) {
                DatacenterLocation dcLocation = new DatacenterLocation();
                dcLocation.displayGeoDatacenterLocationPanel();
                while(dcLocation.getGeoDatacenterLocation().isEmpty())
                {
         		    Thread.sleep(10);
                }
                String dc = dcLocation.getGeoDatacenterLocation(), country ="";
                logger.debug("X53 datacenter selected by user: {}", dc);
                if (dc.equals("")) {
                    country = "FRA";
                } else if (dc.equals("APH")) {
                    country = "CHN";
                } else if (dc.equals("APK")) {
                	country = "KOR";
                } else if (dc.equals("AP")) {
                	country = "SGP";
                } else if (dc.equals("APT")) {
                	country = "JPN";
                } else if (dc.equals("APS")) {
                	country = "AUS";
                } else if (dc.equals("EUW")) {
                	country = "FRA";
                } else if (dc.equals("INDW")) {
                	country = "IND";
                } else if (dc.equals("USE")) {
                	country = "BRA";
                } else if (dc.equals("USW")) {
                	country = "CAN";
                }
                Utils_ReadDataCenterInfo.setCountry(country);
            }

            // Maps the -geo name to a country code the same way, e.g. "Europe" gives "FRA" and "US
            // East" gives "BRA"; unlike the panel path, a name that is not listed shows an error
            // dialog and exits with status 1.
            if (_datacenterLocationwopanel) {
            	String country ="";
                logger.debug("X53 argument selected by user: {}", _dc);
                if (_dc.equals("")) {
                    country = "FRA";
                } else if (_dc.equals("China Mainland")) {
                    country = "CHN";
                } else if (_dc.equals("Korea")) {
                	country = "KOR";
                } else if (_dc.equals("Singapore")) {
                	country = "SGP";
                } else if (_dc.equals("Japan")) {
                	country = "JPN";
                } else if (_dc.equals("Australia")) {
                	country = "AUS";
                } else if (_dc.equals("Europe")) {
                	country = "FRA";
                } else if (_dc.equals("India")) {
                	country = "IND";
                } else if (_dc.equals("US East")) {
                	country = "BRA";
                } else if (_dc.equals("US West")) {
                	country = "CAN";
                } else {
                	logger.error("Improper argument! Please specify the Geo properly (e.g. \"US West\", \"Europe\", \"China Mainland\", etc..)");
                	String message = "Improper argument! Please specify the Geo properly\n"
                			+ "(e.g. \"US West\", \"Europe\", \"China Mainland\", etc..)\n";
                	JOptionPane.showMessageDialog(new JFrame(), message, "ERROR", JOptionPane.ERROR_MESSAGE);
                	System.exit(1);
                	return;
                }
                Utils_ReadDataCenterInfo.setCountry(country);
            }


            // Times are taken with System.nanoTime and divided by 1000000 to get milliseconds; for
            // example, 2500000000 ns is logged as 2500 ms.
            long startTime = 0;
            long endTime = 0;
            long duration = 0;

            startTime = System.nanoTime();
            logger.info("STARTED MANAGED DSLS CHECKER");
            LocalDateTime currentDateTime = LocalDateTime.now();

            // Define the format for the date and time
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

            // Format the date and time using the defined format
            String formattedDateTime = currentDateTime.format(formatter);

            // Print the formatted date and time
            logger.info("Current Date and Time: " + formattedDateTime);
            String version = "";
            // Reads the version from a JSON classpath resource; if the resource is missing,
            // version stays empty, and parse or cast errors are printed to stderr without stopping
            // the run. The value is only logged at debug level.
            try (InputStream is = Main.class.getResourceAsStream(_toolVersion)) {
				if(null != is) {
					BufferedReader breader=new BufferedReader(new InputStreamReader(is));
					JSONParser jsonParser = new JSONParser();
					JSONObject jsonObject = (JSONObject) jsonParser.parse(breader);
					if(jsonObject.containsKey("version")) {
						version = (String) jsonObject.get("version");
	                    logger.debug("ManagedDSLS checker version {}", version);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            // The checker runs only when os.name contains "Windows"; on any other system an error
            // dialog and a console message are shown and the splash screen is closed.
            if (System.getProperty("os.name").contains("Windows")){
                controller.loadModels();
                controller.displayView();            	   
            }else {
            	JOptionPane.showMessageDialog(null, "Operating System is not Microsoft Windows\n"+"Thus the Managed DSLS Eligibility Tool is not compatible to run on this machine.", "Incompatible Operating System", JOptionPane.ERROR_MESSAGE);
            	System.out.println("Incompatible Operating System | Operating System is not Microsoft Windows. The Managed DSLS Eligibility Tool is not compatible to run on this machine.");
                splashScreen.CloseSplashScreen(hideSplash);
            }

            // This first timing line covers the run up to the checker; the second one below also
            // includes the copy step.
            logger.info("Checker execution time = {} ms", (System.nanoTime() - startTime)/1000000);
            logger.info("ENDED managedDSLS");

  
			// Copies ManagedDSLS_<host>.zip and <host>.csv from fixed places under java.io.tmpdir
			// into the -p directory. The tmpdir value is concatenated directly, so the paths rely
			// on it already ending in a separator. A copy failure is logged and does not stop the
			// run.
			if(_copyToNewLocation){
				InetAddress addr = InetAddress.getLocalHost();
				String computerName = addr.getHostName();
				String tmpdir = System.getProperty("java.io.tmpdir");
				File zip = new File(tmpdir+"ManagedDSLS"+File.separator+"zipfile"+File.separator+"ManagedDSLS_"+computerName+".zip");
				File csv = new File(tmpdir+"ManagedDSLS"+File.separator+computerName+".csv");
				File dest = new File(copyLocation);
				try{
					FileUtils.copyFileToDirectory(zip, dest);
					FileUtils.copyFileToDirectory(csv, dest);
					logger.info("output files are stored at user-defined location");
				}catch (Exception e){
					logger.error("Exception: " + e.getMessage());
					logger.error("", e.fillInStackTrace());
				}
			}

            endTime = System.nanoTime();
            // compute execution time
            duration = (endTime - startTime)/1000000;

            logger.info("Checker execution time = {} ms", duration);
            // Uses the same hideSplash value that was passed when the splash screen was
            // initialized.
            splashScreen.CloseSplashScreenFinal(hideSplash);

        } catch (Exception e) {
        	// Catches whatever escapes the steps above, including the IOException that
        	// getLocalHost can throw, logs it and exits with status 1.
        	logger.error("Exception: " + e);
        	logger.error("", e);
			System.exit(1);

        }
    }
    /**
     * Set by -u; makes main show the user location panel and use its answer as the country.
     */
    private static Boolean _userLocation = false;
    /**
     * Set by -eu; public and never read inside main.
     */
    public static Boolean _EU1Datacenter = false;
    /**
     * Set by -dc; makes main show the datacenter panel; also exposed through the accessor pair
     * below.
     */
    private static Boolean _datacenterLocation = false;
    
	/**
	 * Returns the -dc flag, as set during parsing or later through set_datacenterLocation.
	 */
	public static Boolean get_datacenterLocation() {
		return _datacenterLocation;
	}

	/**
	 * main reads this flag only once, after the terms and splash steps, so a change only has an
	 * effect there if it is made before that point.
	 */
	public static void set_datacenterLocation(Boolean _datacenterLocation) {
		Main._datacenterLocation = _datacenterLocation;
	}
	/**
	 * Set by -ip; public and not read inside main.
	 */
	public static Boolean _ipaddress = false;
	/**
	 * Set by -silent; public, and inside main it only forces the splash screen to be hidden.
	 */
	public static Boolean silentmode = false;
    /**
     * Raw -geo value; it stays null unless -geo was given and is read only when
     * _datacenterLocationwopanel is true.
     */
    private static String _dc;
    /**
     * Set together with _dc by -geo; selects the branch that maps the Geo name without a panel.
     */
    private static Boolean _datacenterLocationwopanel = false;
	/**
	 * Set by -p; enables the copy of the zip and csv files to copyLocation after the checker run.
	 */
	private static Boolean _copyToNewLocation = false;
	/**
	 * Directory taken from -p; it is used as the destination for FileUtils.copyFileToDirectory.
	 */
	private static String copyLocation = "";
	/**
	 * Set by any of -u, -dc or -geo; when true, the default datacenter warning is skipped.
	 */
	private static Boolean _NoDcWarningMessage = false;
	/**
	 * Classpath resource read through getResourceAsStream; only its "version" key is used.
	 */
	private static final String _toolVersion = "/assets/ManagedDSLSCheckerVersion.json";

}
