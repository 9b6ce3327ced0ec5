/*
 * Builds the HTML eligibility report from resource templates by replacing literal placeholder
 * tokens such as TEMPLATE_DATE or TEMPLATE_CHECK_STATUS with generated markup. initializeView must
 * run first: it unpacks the template archive into a folder under the system temp directory, loads
 * the templates into static fields and fills the machine-level placeholders. Each fillViewWithData
 * call then appends one filled check block to a static accumulator, while setGlobalStatus and
 * setGlobalBrowserStatus record per-instance results. finalizeView merges all of this, writes the
 * report into the unpacked folder, may open it, and passes the global template to createZip for an
 * archived copy with inlined CSS.
 */
package com.lanvebex.manageddsls_checker;

import com.lanvebex.manageddsls_checker.model.Model_DSLS;
import com.lanvebex.manageddsls_checker.model.Model_NetworkPerformances;
import com.lanvebex.manageddsls_checker.utils.X53ProxyHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* View
* the view class is built to generate the HTML display
*
*/
public class View {
    private static final Logger logger = LoggerFactory.getLogger(View.class);
    /**
     * View class constructor
     */
    View() {
        // The constructor only logs; templates and shared state are prepared by initializeView,
        // which must be called before any data is filled in.
        logger.info("Started view generation");
    }

    /**
     * Load html template from ressources directory and returns it as String for future use
     * @param url - template URL to be loaded
     * @return html template as String
     * */
    private static String loadHTML(String url) {
        InputStream input = null;
        BufferedReader breader = null;
        String temp = "";
        try {
            // Each url starts with "/", so it is resolved from the class path root; a missing
            // resource gives a null stream, the reader constructor then throws
            // NullPointerException, and the generic catch logs it.
            input = View.class.getResourceAsStream(url);
            breader = new BufferedReader(new InputStreamReader(input));
            // Lines are rejoined with "\n", so CRLF endings become LF and a final line break is
            // dropped.
            temp = breader.lines().collect(Collectors.joining("\n"));	
            input.close();
            breader.close();
        } catch (IOException e) {
            logger.error("IOException: "+e.getMessage());
        } catch (Exception e) {
            logger.error("Exception: "+e.getMessage());
        }
        // Returns "" when reading failed, so every later replace on that template has no effect.
        return temp;
    }

    /**
     * initializeView
     * load html templates from resources directory
     * unzip the template zip file in tmp directory 
     * 
     */
    void initializeView() throws Exception {
        logger.info("Initializing view variables");
        // Unpacking comes first because it deletes and recreates the temp folder that finalizeView
        // later writes the report into.
        unPackTemplate();
        // The templates are static and shared by every View instance; reloading them here
        // overwrites any previously filled global template.
        _template_global = loadHTML("/html/template_global.html");
        _template_expected = loadHTML("/html/template_expected.html");
        _template_check = loadHTML("/html/template_check.html");
        _template_actual = loadHTML("/html/template_actual.html"); 
        _template_css = loadHTML("/html/style.css");

        // get date
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // The pattern gives month/day/year and 24-hour time to the second, in the default time
        // zone.
        Date currentDate = new Date();
        String date = dateFormat.format(currentDate);
        _template_global = _template_global.replace("TEMPLATE_DATE", date);

        // get hostname
        try {
            // If the local host name cannot be resolved, TEMPLATE_MACHINE_NAME stays in the page
            // unreplaced.
            InetAddress addr = InetAddress.getLocalHost();
            String computerName = addr.getHostName();
            _template_global = _template_global.replace("TEMPLATE_MACHINE_NAME", computerName);
        } catch (Exception e) {
            logger.error("Exception: "+e.getMessage());
        }

        // get OS name
        String os = System.getProperty("os.name");
        _template_global = _template_global.replace("TEMPLATE_OS", os);
        
        // get ipaddress
        if (Main._ipaddress) {
            // This branch runs only when Main._ipaddress is set; otherwise the whole TEMPLATE_IP
            // block is blanked.
            String ipaddress = null;
            try{
                URL whatismyip = new URL("https://geolocation-db.com/json/");
                X53ProxyHelper.handleProxyAuthentication(whatismyip.toString());
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        whatismyip.openStream()));
                
                // Only the first line of the response is read, so the parse relies on the service
                // returning its JSON object on one line.
                String temp = in.readLine();
                in.close();
                if( temp.contains("IPv4")) {
                    // Example of the split chain: for ...,"IPv4":"a.b.c.d","state":... the first
                    // split keeps "a.b.c.d","state"... with its quotes, the comma split keeps
                    // "a.b.c.d" in quotes, and element 1 of the quote split is a.b.c.d; the last
                    // split finds no quote left to cut.
                    ipaddress =temp.split("\"IPv4\":")[1].split(",")[0].split("\"")[1].split("\"")[0];
                } else {
                    ipaddress ="Public IP Address could not be computed due to an anomaly";
                }
                _template_global = _template_global.replace("TEMPLATE_IP", "<div class=\"small-doc-title\"><span>Public IP Address</span></div>"+ipaddress);
            } catch (Exception e) {
                // Any failure lands here and is reported as being offline, including a null first
                // line or an out-of-range index in the split chain.
                ipaddress = "Public IP Address could not be computed as internet connection is offline";
                _template_global = _template_global.replace("TEMPLATE_IP", "<div class=\"small-doc-title\"><span>Public IP Address</span></div>"+ipaddress);
            }
        } else {
            _template_global = _template_global.replace("TEMPLATE_IP", "");
        }

        // check internet access
        try {
            // A connection to an external HTTPS site, with 20-second connect and read timeouts,
            // serves as the internet probe; success just removes the TEMPLATE_Internet
            // placeholder.
            URL url = new URL("https://www.3ds.com");
            X53ProxyHelper.handleProxyAuthentication(url.toString());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            
            _template_global = _template_global.replace("TEMPLATE_Internet", "");
            
        } catch (Exception e) {
            // Even when the probe fails, the offline banner is suppressed if either model's
            // onlineFlag is set.
            if(Model_DSLS.onlineFlag || Model_NetworkPerformances.onlineFlag) {
                _template_global = _template_global.replace("TEMPLATE_Internet", "");
            } else {
                String internet = "<p style=\"padding: 5px; border: 1px solid red; font-size:15px; text-align:center\"><span style=\"font-size: 25px; color: red; position: relative; left: -5px; top: 5px;\">&#x2716;</span>Oops! You are offline <br> Please note that internet access is required for the ManagedDSLS Eligibility Checker Tool to run properly</p>";
                _template_global = _template_global.replace("TEMPLATE_Internet", internet);
            }
            logger.debug("Exception: "+e.getMessage());
        }
        
        // Get tool version from json file
        try (InputStream input = View.class.getResourceAsStream(_toolVersion)) {
            // Without the version resource nothing is replaced, and TEMPLATE_VERSION stays in the
            // page.
            if ( null != input ) {
                BufferedReader breader = new BufferedReader(new InputStreamReader(input));

                JSONParser parser = new JSONParser();
                JSONObject jsonObject = (JSONObject) parser.parse(breader);
    
                // A JSON object lacking the "version" key also leaves the placeholder.
                if(jsonObject.containsKey("version")) {
                    String version = (String) jsonObject.get("version");
                    logger.debug("ManagedDSLS checker version {}",version);
                    _template_global = _template_global.replace("TEMPLATE_VERSION", version);
                }
            }
        } catch (IOException e) {
            logger.error("IOException: "+e.getMessage());
            // Only an IOException writes "unknown"; a parse error or a non-String value goes to
            // the generic catch and leaves the placeholder untouched.
            _template_global = _template_global.replace("TEMPLATE_VERSION", "unknown");
        } catch (Exception e) {
            logger.error("Exception: "+e.getMessage());
        }
    }

    /**
    * fill view data for a given checker 
     * @param checkerName - checker unique name
     * @param specification - Checker specifications
     * @param values - Checker values
     * @param status - Checker status
    */
    void fillViewWithData(String checkerName,Map<String,java.util.List<String>> specification, Map<String,java.util.List<String>> values, Map<String,List<Map<String, String>>> status) {
        logger.info("Filling templates with data");
        // A fresh copy of _template_check is appended to everything filled so far. Earlier blocks
        // already had their placeholders replaced, so the whole-string replaces below only hit the
        // new block, unless an earlier name or value itself contained a placeholder token.
        _current_template_check = _current_template_check + _template_check+"\n";
        _current_template_check = _current_template_check.replace("TEMPLATE_CHECK_NAME", checkerName); 
        // The generated rows end with a newline so that successive blocks stay on separate lines.
        _current_template_check = _current_template_check.replace("TEMPLATE_EXPECT_SPEC", fillViewExpected(specification, values, status)+"\n");
    }
    
    /**
    * fill view expected data 
    * @param checkerSpecifications - Checker specifications
    * @param values - Checker values
    * @param status - Checker status
    */ 
    String fillViewExpected(Map<String,java.util.List<String>> checkerSpecifications, Map<String,java.util.List<String>> values,Map<String, List<Map<String, String>>> status) {
        // Every key of checkerSpecifications must also be a key of values and status; otherwise
        // get returns null and iterator() throws NullPointerException.
        String tmp_template_expected = "";
        for (Entry<String, java.util.List<String>> entry : checkerSpecifications.entrySet())
        {
            String strKey = entry.getKey();
            java.util.List<String> list = entry.getValue();
            // The builder is only read through toString, so each expected row starts from an
            // unmodified copy of _template_expected.
            StringBuilder localTemplateExpected = new StringBuilder(_template_expected);
            for (String key : list )
            {
                // One expected row is produced per expected value, and each row lists all actual
                // values of the same key. Example: spec {"RAM": ["8","16"]}, values {"RAM": ["4"]}
                // and status {"RAM": [{"ko": "low"}]} yield two expected rows, each holding one
                // actual row "4" marked ko.
                String tempTemplate = localTemplateExpected.toString().replace("TEMPLATE_EXPECT_VALUE", key);
                String tmp_template_actual = "";
                
                java.util.List<String> valuesList = values.get(strKey);
                java.util.List<Map<String, String>> statusList = status.get(strKey);
                Iterator<String> valuesIt = valuesList.iterator();
                Iterator <Map<String, String> > statusIt = statusList.iterator();
                // Values and statuses are paired by position, and the loop stops at the shorter
                // list, so a value without a matching status is not shown.
                while (valuesIt.hasNext() && statusIt.hasNext()) {
                    String value=valuesIt.next();
                    Map<String, String> statusval=statusIt.next();
                    String localTemplateActual =_template_actual+"\n";
                    localTemplateActual = localTemplateActual.replace("TEMPLATE_ACTUAL_VALUE", value);
                    // The keys are tested in the order ok, warning, info, ko, and the first one
                    // present wins; a map with none of them leaves TEMPLATE_CHECK_STATUS in the
                    // row.
                    if(statusval.containsKey("ok"))
                    {
                        String message= statusval.get("ok");
                        logger.debug("OK Message:"+message);
                        // A message longer than two characters adds a small info glyph whose
                        // tooltip carries the message; a shorter or null message shows only the
                        // status glyph, whose title is that message, and string concatenation
                        // renders a null as "null".
                        if (message!= null && ! message.isEmpty() && message.length()>2) {
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center;\"><p style=\"font-size: 11px; color: green; position: relative; left: 16px; top: 12px;\" title=\""+message+"\">&#x0028;&#x2139;&#x0029;</p><p style=\"font-size: 30px; color: green; font-weight: bold; position: relative; clip-path: polygon(100% 0%, 100% 100%, 0% 100%, 0% 0%); \" title=\""+message+"\">&#x2713;</p></div>");
                        } else {
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center;\"><p style=\"font-size: 30px; color: green; font-weight: bold; position: relative; clip-path: polygon(100% 0%, 100% 100%, 0% 100%, 0% 0%); \" title=\""+message+"\">&#x2713;</p></div>");
                        }
                    }
                    else if(statusval.containsKey("warning"))
                    {
                        String message = statusval.get("warning");
                        logger.debug("Warning Message:"+message);
                        if (message!= null && ! message.isEmpty() && message.length()>2) {
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center;\"><p style=\"font-size: 11px; color: darkorange; position: relative; left: 10px; top: 3px;\" title=\""+ message+ "\">&#x0028;&#x2139;&#x0029;</p><p style=\"font-size: 40px; color: white; background-color: darkorange; clip-path: polygon(50% 33%, 38% 78%, 62% 78%); position:relative; top:-8px; margin:-12px;\" title=\""+message+"\">&#x26A0;</p></div>");
                        } else {
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center;\"><p style=\"font-size: 40px; color: white; background-color: darkorange; clip-path: polygon(50% 33%, 35% 78%, 65% 78%); border-radius: 50px;  position:relative; top:-8px\" title=\""+message+"\">&#x26A0;</p></div>");
                        }
                    }
                    else if(statusval.containsKey("info"))
                    {
                        String message = statusval.get("info");
                        logger.debug("Info Message:"+message);
                        if (message!= null && ! message.isEmpty() && message.length()>2) {
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center;\"><p style=\"font-size: 11px; color: #6495ED; position: relative; left: 15px; top: 9px;\" title=\""+ message+ "\">&#x0028;&#x2139;&#x0029;</p><p style=\"font-size: 25px; color: white; background-color: #6495ED; clip-path: circle(22%); border-radius: 50px;\" title=\""+ message +"\">&#x2139;</p></div>");
                        } else {
                            // For info without a usable message, a fixed tooltip text is used
                            // instead of the message.
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center;\"><p style=\"font-size: 25px; color: white; background-color: #6495ED; clip-path: circle(22%); border-radius: 50px;\" title=\"Information not impacting result\">&#x2139;</p></div>");
                        }
                    }
                    else if(statusval.containsKey("ko"))
                    {
                        String message = statusval.get("ko");
                        logger.debug("KO Message:"+message);
                        if (message!= null && ! message.isEmpty() && message.length()>2) {
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center; height:40px;\"><p style=\"font-size: 11px; color: red; position: relative; left: 18px; top: 2px;\" title=\""+ message +"\">&#x0028;&#x2139;&#x0029;</p><p style=\"font-size: 30px; color: red; clip-path: circle(25%); position:relative; top:-12px\" title=\""+ message +"\">&#x2716;</p></div>");
                        } else {
                            localTemplateActual = localTemplateActual.replace("TEMPLATE_CHECK_STATUS", "<div style=\"text-align: center;\"><p style=\"font-size: 30px; color: red; clip-path: circle(25%); border-radius: 50px;\" title=\""+message+"\">&#x2716;</p></div>");
                        }
                    }
                    // The actual rows accumulate by concatenation, and the result replaces
                    // TEMPLATE_ACTUAL_SPEC in the expected row below.
                    tmp_template_actual = tmp_template_actual+localTemplateActual;
                }
                tempTemplate = tempTemplate.replace("TEMPLATE_ACTUAL_SPEC", tmp_template_actual); 
                tmp_template_expected = tmp_template_expected+tempTemplate+"\n";
            }
        }       
        return tmp_template_expected;
    }
    
    /**
    * finalize view 
    * replace last tags and create html
    * finally call a zip function
    */ 
    void finalizeView() {
        logger.info("Finalizing view");
        String status = "";
        int numberOfBrowser =0;
        String browser = "";
        
        // Keys whose value is true are joined with ", " in HashMap iteration order, with "IE"
        // written out in full; for example {IE=true, Chrome=false, Edge=true} gives "Internet
        // Explorer, Edge" or the reverse.
        Set<Entry<String, Boolean>> setHm = _browserGlobalStatus.entrySet();
        Iterator<Entry<String, Boolean>> it = setHm.iterator();
        while(it.hasNext())
        {
            Entry<String, Boolean> e = it.next();
            if(e.getValue())
            {
                if(numberOfBrowser>0)
                {
                    browser += ", ";
                }                
                browser += e.getKey().equals("IE")?"Internet Explorer":e.getKey();
                numberOfBrowser++;
            }
        }
        
        // _globalStatus defaults to true, so the green message appears unless
        // setGlobalStatus(false) was called on this instance beforehand.
        if (_globalStatus == false) {
            status = "<p style=\"font-size: 30px; color: red; clip-path: circle(25%); position: relative; top: 10px; left: -355px;\" title=\"\">&#x2716;</p><p style=\"font-size: 15px; position: relative; top: -20px; right: -16px; \">You are almost there! Please apply our guidelines below to reach full eligibility and use Managed DSLS</p>";
        } else if(_globalStatus == true) {
            status = "<p style=\"font-size: 30px; color: green; font-weight: bold; position: relative; top:10px; left:-286px; clip-path: polygon(100% 0%, 100% 100%, 0% 100%, 0% 0%); \" title=\"\">&#x2713;</p><p style=\"font-size: 15px; position: relative; top: -20px; right: -16px; \">Congratulations! You just confirmed that your network is eligible for Managed DSLS! <br>Please complete the eligibility checks with any additional network</p>";
        }

        String version = "";
        // The version is read again from the same resource; if it is absent, the update note below
        // shows "(v)" with an empty version.
        try (InputStream input = View.class.getResourceAsStream(_toolVersion)) {
            if ( null != input ) {
                BufferedReader breader = new BufferedReader(new InputStreamReader(input));

                JSONParser parser = new JSONParser();
                JSONObject jsonObject = (JSONObject) parser.parse(breader);
    
                if(jsonObject.containsKey("version")) {
                    version = (String) jsonObject.get("version");
                    logger.debug("Managed DSLS Eligibility  checker version {}",version);
                }
            }
        }catch ( Exception e) {
            e.printStackTrace(); 
        }
        
        // When Exe_Version_Update.continuing_current_version is set, a note is appended saying a
        // newer release is downloadable, quoting the current version.
        if(Exe_Version_Update.continuing_current_version) {
            status += "<br><p style=\"font-size: 13px; color: black;\"><span style=\"font-size: 1em; color: red !important;\">&#x26A0;</span> (More recent than (v"+version+") is downloadable from the <a href=\"https://www.3ds.com/support/cloud/managed-dsls\" target=\"_blank\">Dassault Syst&egrave;mes Support website</a>)</p>";
        }

        // _current_template_check holds every block appended since the class was loaded, because
        // it is static and not cleared here.
        _template_global = _template_global.replace("TEMPLATE_CHECK_CONFIG", _current_template_check);
        _template_global = _template_global.replace("TEMPLATE_GLOBAL_STATUS", status);
        String html = _template_global;
        // Strings are immutable, so removing TEMPLATE_HIDE_BLOCK from html leaves it in
        // _template_global, where createZip replaces it with "ok" instead.
        html = html.replace("TEMPLATE_HIDE_BLOCK","");
            
        String tmpdir = System.getProperty("java.io.tmpdir");
        File testTmpdir = new File(tmpdir);
        String filename = "";
        InetAddress addr = null;
        try {
            addr = InetAddress.getLocalHost();
        } catch (UnknownHostException e1) {
            logger.error("UnknownHostException: "+e1.getMessage());
            // the report is then named after the loopback host
            addr = InetAddress.getLoopbackAddress();
        }
            
        String computerName = addr.getHostName();
        // The path joins tmpdir directly with the folder name, matching the folder that
        // unPackTemplate built from the same property; if the temp directory is not writable,
        // filename stays "".
        if ( testTmpdir.canWrite())
        { 
            filename = tmpdir+"ManagedDSLS"+File.separator+"ManagedDSLSEligibility_"+computerName+".html";
        }
        else
        {
            logger.error("Unable to write in temp directory \"{}\"", tmpdir);
        }

        BufferedWriter bw = null;
        FileWriter fw = null;
                
        try {
            // With an empty filename the FileWriter constructor throws, the error is logged here,
            // and the existence check below then fails.
            fw = new FileWriter(filename);
            bw = new BufferedWriter(fw);

            bw.write(html);
            if(bw != null)
                bw.close();
            if(fw != null)
                fw.close();
        } catch (IOException e) {
            logger.error("Exception: "+e.getMessage());
        } finally {
            IOUtils.closeQuietly(bw, fw);
        }
            
        File htmlFile =new File(filename);
        logger.debug("X53 filename {}",filename);
        logger.debug("X53 htmlFile {}",htmlFile.toString());
        logger.debug("X53 htmlFile URI before {}",htmlFile.toURI()); 

        // The report is opened only when the file exists and silent mode is off; the rundll32
        // FileProtocolHandler command passes the file URI to the Windows default handler.
        if (htmlFile.exists() && !Main.silentmode) {
            logger.info("htmlFile found");
            try {
                java.lang.Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + htmlFile.toURI());
                logger.debug("URL opened in browser is {}",htmlFile.toURI());
            } catch (IOException e) {
                logger.error("Exception in getRuntime: "+e.getMessage());
            }  
        } else {
            logger.error("X53: Unable to find htmlFile");
        }
        // createZip runs even when the report file could not be written or opened.
        this.createZip(_template_global);
    }

    /**
     * unpack template zip file from ressources directory 
     */
    void unPackTemplate() {
        String fileName = "";
        try {
            // Deleting the folder first removes the files of a previous run, including an earlier
            // report and zip.
            FileUtils.deleteDirectory(new File( _tmpdir+"ManagedDSLS"));
            InputStream input = View.class.getResourceAsStream("/html/template.zip");
            
            File cloudDir = new File(_tmpdir+"ManagedDSLS");
            if( ! cloudDir.exists()) {
                cloudDir.mkdirs();
            }

            if(cloudDir.exists()) {
                byte[] buffer = new byte[1024];
        
                ZipInputStream zis = new ZipInputStream(input);
                ZipEntry zipEntry = zis.getNextEntry();
                while (zipEntry != null) {
                    
                        // Stripping the "template/" prefix puts the archive contents directly into
                        // the folder; the entry for the prefix folder itself becomes an empty name
                        // and is only logged.
                        fileName = zipEntry.getName().replace("template/","");
                        logger.debug("zipEntry.getName {}",zipEntry.getName());
                        if( ! fileName.isEmpty()) {                
                            // A file entry is written into a parent directory that must already
                            // exist, so directory entries must precede the files inside them;
                            // otherwise FileOutputStream throws FileNotFoundException and the
                            // remaining entries are skipped.
                            File newFile = new File(_tmpdir+"ManagedDSLS"+File.separator+fileName);
                            if(zipEntry.isDirectory()) {         
                                    // mkdirs also returns false when the directory already exists;
                                    // the error is logged and unpacking continues.
                                    boolean result = newFile.mkdirs();
                                    if( ! result) {
                                        logger.error("Unable to create {} ",_tmpdir+"ManagedDSLS"+File.separator+fileName);
                                    }
                            } else {
                                FileOutputStream fos = new FileOutputStream(newFile);
                                int len;
                                // read on a ZipInputStream returns -1 at the end of the current
                                // entry, so this loop copies exactly one entry before getNextEntry
                                // moves on.
                                while ((len = zis.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.close();
                            }                    
                        } else {
                            logger.error("zip filename is empty");
                        } 
                    zipEntry = zis.getNextEntry();
                }
            
                zis.closeEntry();
                zis.close();
            }
        } catch (FileNotFoundException e) {
            logger.error("Unable to create {} ",_tmpdir+"ManagedDSLS"+File.separator+fileName);
            logger.error("FileNotFoundException: "+e.getMessage());
        }  catch (IOException e) {
            logger.error("IOException: "+e.getMessage());
        } catch (Exception e) {
            logger.error("Exception: "+e.getMessage());
        }
    }

    /**
     * create zip file from template
     * @param globalTemplate - Managed dsls global template
     */
    void createZip(String globalTemplate) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(View.class.getResourceAsStream("/html/template.zip"));
            
            // Unlike finalizeView, an unresolvable host name here aborts the whole zip creation
            // through the catch below.
            InetAddress addr = InetAddress.getLocalHost();
            String computerName = addr.getHostName();
                
            String tmpdir = System.getProperty("java.io.tmpdir");
            File testTmpdir = new File(tmpdir);
            String filename = "";
            File testFile = new File(tmpdir+"ManagedDSLS"+File.separator+"zipfile");
            // mkdir returns false when the folder already exists or its parent is missing; either
            // way the code continues, and opening the output stream decides.
            if (testFile.mkdir()) {
                logger.debug("Created \"zipfile\" directory");
            } else {
                logger.debug("Did not create \"zipfile\" directory");
            }

            if ( testTmpdir.canWrite())
            { 
                filename = tmpdir+"ManagedDSLS"+File.separator+"zipfile"+File.separator+"ManagedDSLS_"+computerName+".zip";
            }
            else
            {
                logger.error("Unable to write in temp directory \"{}\"", tmpdir);
            }

                // If the temp directory was not writable, filename is "" and opening the stream
                // throws, so no zip is produced.
                ZipOutputStream zipOutput = new ZipOutputStream(new FileOutputStream(filename));
                String html = globalTemplate;
                String css = _template_css;
                // The zipped copy gets "ok" where the on-disk report got an empty string; the
                // stylesheet is inlined only if the template contains the exact empty element
                // "<style></style>".
                html = html.replace("TEMPLATE_HIDE_BLOCK","ok");
                html = html.replace("<style></style>","<style>"+css+"</style>");
                ZipEntry e = new ZipEntry("ManagedDSLS_"+computerName+".html");
                logger.debug("Append to zip: {}",e.getName());
                zipOutput.putNextEntry(e); 		
                // getBytes encodes with the platform default charset.
                zipOutput.write(html.getBytes());
                zipOutput.closeEntry();
                zis.close();
                zipOutput.close(); 
        }  catch (IOException e) {
            logger.error("IOException: "+e.getMessage());
        } catch (Exception e) {
            logger.error("Exception: "+e.getMessage());
        }
    }

    /**
    * copy an input stream into an output stream
     * @param input - Input stream 
     * @param output - Output stream
    */
    public static void copy(InputStream input, OutputStream output) {
        // All calls share the one static BUFFER of 4*1024*1024 = 4,194,304 bytes; chunks are
        // written until read returns -1, neither stream is closed, and an IOException is logged,
        // ending the copy partway.
        try {
            int bytesRead;
            while ((bytesRead = input.read(BUFFER)) != -1) {
                output.write(BUFFER, 0, bytesRead);
            }
        } catch (IOException e) {
            logger.error("IOExeption: "+e.getMessage());
        }
    }

    /**
     * @param state - global eligibility status
     */
    void setGlobalStatus(boolean state) {
        // Must be called on the same instance before finalizeView to change the headline status.
        _globalStatus = state;
    }

    /**
     * @param listOfBrowsers - browsers mapped to their certification status
     */
    void setGlobalBrowserStatus(Map<String, Boolean> listOfBrowsers) {      
        // putAll merges, so repeated calls accumulate browsers, and a later value for the same key
        // replaces the earlier one.
        _browserGlobalStatus.putAll(listOfBrowsers);
    }

    /**
     * Read once when the class loads and used by unPackTemplate to build the extraction folder
     * path.
     */
    private static final String _tmpdir = System.getProperty("java.io.tmpdir"); 
    private static final String _htmlDir = "/html/";

    /**
     * These template strings are static and shared by all View instances; initializeView reloads
     * five of them, while _current_template_check only grows through fillViewWithData.
     */
    private static String _template_css=""; 
    private static String _template_global=""; 
    private static String _template_expected=""; 
    private static String _template_check=""; 
    private static String _current_template_check=""; 
    private static String _template_actual=""; 
    /**
     * Instance state, unlike the templates, so the status setters and finalizeView must be called
     * on the same View.
     */
    private boolean _globalStatus = true;
    private Map<String, Boolean> _browserGlobalStatus = new HashMap<>();
    private static final byte[] BUFFER = new byte[4*1024*1024];
    /**
     * Class path JSON resource whose "version" key is read by both initializeView and
     * finalizeView.
     */
    private static final String _toolVersion = "/assets/ManagedDSLSCheckerVersion.json";
}
