/*
 * Runs the packet-loss check: the constructor either measures packet loss or records why it was
 * skipped, depending on the inherited network-performance flag. Measuring copies a bundled paping
 * executable from the classpath into the temporary directory, runs it against the host stored by
 * Model_NetworkPerformances, and keeps the percentage found between parentheses in its output.
 * GetResult then sorts that percentage into an ok, warning or ko entry written under key "1" in
 * the shared value and status maps, clearing the global status on failure.
 */
package com.lanvebex.manageddsls_checker.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_PacketLoss extends AbstractModel {
	
	//Logging
	private static final Logger logger = LoggerFactory.getLogger(Model_PacketLoss.class);
	
	//Constructor
	public Model_PacketLoss() throws IOException, InterruptedException, ParseException {
		// The branch depends on _npStatus as it stands when this constructor body runs, so that
		// flag must already hold the network-performance outcome.
		logger.info("Started Packet Loss tests");
        //Compute only if the network performance checks passed
        if (_npStatus) {
        	//Return result
        	GetResult();
        } else {
        	//Reason to not compute Packet Loss
        	PLDoNotCompute();
        }
    }
	
	//Get packet loss percentage
	public String GetPacketLoss(String server) throws IOException, InterruptedException {
		String assetsFolder = "/assets/";
		String papingExe = "paping.exe";
		String tmpdir = System.getProperty("java.io.tmpdir");
		// The path in the temporary directory is fixed, so every run overwrites the same file and
		// GetResult can rebuild the path for removeFile.
		File myFile = new File(tmpdir+File.separator+papingExe);
		
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// The leading slash makes the lookup absolute from the classpath root rather than
			// relative to this class's package.
			inStream = Model_PacketLoss.class.getResourceAsStream(assetsFolder + papingExe);
			if(inStream == null) { logger.error("Unable to get resource \"{}\" from Jar file", assetsFolder + papingExe); }

		    byte[] buffer = new byte[4096];
		    outStream = new FileOutputStream(myFile);
		    
		    int readBytes;
		    // read returns -1 at end of stream, so the loop stops there and writes only the bytes
		    // actually read into each 4096-byte chunk.
		    while ((readBytes = inStream.read(buffer)) > 0) {
		        outStream.write(buffer, 0, readBytes);
		    }

		    inStream.close();
		    outStream.close();
		    // Needed where the file system checks execute permission; a freshly written file may
		    // not be runnable otherwise.
		    myFile.setExecutable(true);
		} catch(Exception e) {
			// Any copy failure returns result unchanged, which is empty unless an earlier call set
			// it, so GetResult takes its "could not be computed" branch.
			logger.error("Exception", e);
			// no paping.exe to run: the packet loss can not be computed
			return result;
		}

		// This string is only logged; the process is started from the argument list built below.
		String command = myFile.getPath() + " " + server;
		logger.debug("FilePath: {}", myFile.getPath());
		logger.debug("command: {}", command);
		List<String> commandLine = new ArrayList<>();
		commandLine.add(myFile.getPath());
		// The server string is split on whitespace so extra options travel as separate arguments,
		// e.g. "host -p 443" gives [exe, host, -p, 443].
		for (String arg : server.trim().split("\\s+")) {
			if (!arg.isEmpty()) {
				commandLine.add(arg);
			}
		}
		ProcessBuilder processBuilder = new ProcessBuilder(commandLine);
		Process process = processBuilder.start();
		
		// Standard output is read to its end before waitFor, so the process cannot stall on a full
		// output pipe.
		try (BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line = null;
			while((line = input.readLine()) != null) {
				// Each line containing "%" overwrites result, so the last such line wins; "...
				// (20.00%)" yields "20.00%".
				if (line.trim().contains("%")) {
					result = line.substring(line.indexOf("(")+1,line.indexOf(")")); //takes -> (20.00%)
				}
			}
		}
		// The process must have exited before its executable file can be deleted.
		process.waitFor();
		myFile.delete();
		return result;
	}
		
	//Result
	public void GetResult() throws IOException, InterruptedException, ParseException {
		List<String> _valueList1 = new ArrayList<>();
		List<Map<String, String>> _statusList1 = new ArrayList<>();
		
		//Get DSLS server url
		String server = Model_NetworkPerformances._hostnamePL;
		
		//Get Packet Loss
		String packetLoss = GetPacketLoss(server);
		
		//Remove paping.exe
		String pathname = System.getProperty("java.io.tmpdir")+File.separator+"paping.exe";
		removeFile(pathname);
		
		if(packetLoss != "") {
			// The text before "%" is parsed, so "20.00%" gives 20.0.
			_packetLoss = Float.parseFloat((packetLoss.split("%"))[0]);
			// Only a ".00" fraction is dropped for display: "20.00%" becomes "20%", while "2.50%"
			// stays as it is.
			if(((packetLoss.split("\\.")[1]).equals("00%"))) {
				packetLoss = (packetLoss.split("\\.")[0])+"%";
				logger.debug("Packet Loss After Split: {}", packetLoss);
			}
			// Exactly 100 is reported as a warning and leaves _globalStatus untouched, unlike the
			// ko branch.
			if (_packetLoss == 100) { //not able to determine because of proxy configuration
				logger.debug("Server: {}", server);
				logger.debug("Proxy Configuration Packet Loss: {}", packetLoss);
				_valueList1.add("Packet Loss could not be computed due to Proxy Configuration"+
						"<br><br><strong>What to do?</strong><br>You can rely on Network Performance check to confirm eligibility with Managed DSLS");
				_valueMap.put("1", _valueList1);
				Map<String, String> statusMap = new HashMap<>();
				statusMap.put(status_warning, " ");
				_statusList1.add(statusMap);
				_statusMap.put("1", _statusList1);
				
			} else if (_packetLoss <= 5) { //packet loss <= 5
				logger.debug("Server: {}", server);
				logger.debug("Packet Loss: {}", packetLoss);
				_valueList1.add("Packet Loss: " + packetLoss);
				_valueMap.put("1", _valueList1);
				Map<String, String> statusMap = new HashMap<>();
				statusMap.put(status_ok, " ");
				_statusList1.add(statusMap);
				_statusMap.put("1", _statusList1);
				
			} else { //packet loss > 5
				logger.info("Packet Loss KO for DSLS server");
				_valueList1.add("Packet Loss: " + packetLoss + 
						"<br><br><strong>What to do?</strong><br>You can contact your IT administrator to ensure that Packet Loss is as per Dassault Syst&egrave;mes prerequisites");
				_valueMap.put("1", _valueList1);
				Map<String, String> statusMap = new HashMap<>();
				statusMap.put(status_ko, " ");
				_statusList1.add(statusMap);
				_statusMap.put("1", _statusList1);
				
				// A ko result clears the overall status shared through the base class.
				_globalStatus = false;
				
			}
		} else {
			// Reached when no percentage was read, either because the copy failed or because the
			// output held no "%" line.
			logger.info("Packet Loss could not be computed");
			_valueList1.add("Packet Loss could not be computed"+
					"<br><br><strong>What to do?</strong><br>You can contact your IT administrator to check Network Settings");
			_valueMap.put("1", _valueList1);
			Map<String, String> statusMap = new HashMap<>();
			statusMap.put(status_ko, " ");
			_statusList1.add(statusMap);
			_statusMap.put("1", _statusList1);
			
			_globalStatus = false;
			
		}
	}
	
	/**
	 * delete paping.exe from {java.io.tmpdir} if it exists
	 * 
	 * @param  pathname file name with absolute path
	 */
	private void removeFile(String pathname) {
		// GetPacketLoss deletes the same file once the process exits, so this catches the file
		// when that deletion was skipped, as on the copy-failure path.
		File file =new File(pathname);
        if(file.exists()) {
        	file.delete();  
        	logger.debug("File deleted successfully");
        } else {
        	logger.debug("File does not exist");
        }
	}
	
	//Packet Loss
	public void PLDoNotCompute() {
		//Initialisation
		List<String> _valueList1 = new ArrayList<>();
		List<Map<String, String>> _statusList1 = new ArrayList<>();
		// The skip is shown as a warning, yet _globalStatus is still cleared.
		logger.info("Packet Loss computation is not done as Bandwidth/Latency is not as per Dassault Syst\u00E8mes prerequisites");
		_valueList1.add("Packet Loss computation is not done as Bandwidth/Latency is not as per Dassault Syst&egrave;mes prerequisites");
		_valueMap.put("1", _valueList1);
		Map<String, String> statusMap = new HashMap<>();
		statusMap.put(status_warning, " ");
		_statusList1.add(statusMap);
		_statusMap.put("1", _statusList1);
		
		_globalStatus = false;
	}
	
	//Check name
	@Override
	public void setCheckName() {
		// The check name is an HTML fragment: an inline base64 PNG image followed by the label.
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACkAAAArCAYAAADlqKH9AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAPmSURBVFhH7ZhBSBRRGMf/rdvqoJvaGott0WKrG+FUlEEmHiTJQ2CHjCAxyCKEDuHBk50iD52iQ+EhCiQvFRVWgieLyIg2K7cCLWqtNtNSq6l2d9q23pv3ZlxtR9dmDEV/MMz3fbs785/vve+9b3bRbwJmORZ+ntUsiDSLBZFmMSdE6i5BUnc3Dt8JoTfGAzOEN8+FszvdsHE/EbqZDARmXiCl99MPSNzWQzeT/it3cbCfGOQxvKnmz4pIJIYATcKSbLQfWAsHCydkapFJXORfmM7153bhaE8608yfTM7nwpH8T9Hs+4K2WDauzdbhtouFaNhfgju7XbDzmB4zlMkopLdv0Nk9io5gGD0RQOaf2KwWlCyzo3KLC1vd2Tw6OeaL/PgK59sG0PyV+5NgE9LQUO5BpSeTRxJj4nBH8b7rIfZcSE4gRQ6F0XT9KQ7e7NcynQiTRBKBnY+w534YAeqSq2oNQ2o6qp3czhBQncVtgo3f3d/3DjVXArpCzRHZ9xz1j2XlJrYMO05vTGNxcvnqUi/KNDcN1eWZELnrzXeicSmzA/1BHO8aZc4EjIuMBXH5lsQySLJ2Zm8+ZFIsSlYEUiCiQK0xVq5GbS4z/W/CWFfjQSPPbseDV+j6zux4DBeOTPrObbdDk86p6SCKeThbzp+CYzCTIfj6zBNI8b8cZqMSh0GRg+gZZBZd/7wCORYzn+Ig2ymNudW7kLPyHXKoC/hfvwuRZnuY25ypRX4bRX3zPeyLP9rpPCAM/tC697JNa9FSV4yWUnUOWlG3i/gkdnQlD2Vk4yT9Tl0uKnmoqNDDfrfdjuVKRMbrIcXQmFokEdEbio0/wn9P4xw7W5CHR34q52SRfkWZkWmFm1mQeUhFV6TbLcA79SNofJK+KGdHTqpyThZ7ipUZIzJ8zCJTgBsc3epOjgCaTwVx3tQXNhuO7duMirjlZBq5SoQT69TdxCwEMoIT1juDIgUUFQhjW6CFVapDvSr3J1a35hPctLLjhlf0OLS5qWJQJBmcDU4cSecOqeiqnYU4qmY3JR2NhyZW9xrUqvu3kIkTNbkoSuE+2TZri8cv5BTDImFxoaqC78cxGU1XX0ByprHs/pTQ1j3+1T9C9uhLI8wWXTb4LgbRSvpNSlVJAbZqDzyGwcJRoW3aE9SrXVA8tAvK+o5WuujTLsgSQmuCVk4sWIEzO1Yl/LvFJJGUKIZ9Pai/O/2/Z8pEN46VuxIKpJgokkM78xsDOPd57JVBD/sSAQ1l+ajIm/wtx3yRClHIAx/Q+WwInS8j8JFdSp2ZjlQrilykhVtPCsboO85swnh1/wcWRJrFHBAJ/AH1d4Vwexq0LAAAAABJRU5ErkJggg==\" alt=\"\" /><div>Packet Loss</div>";
	}

	//Check value
	@Override
	public void setCheckValue() {
	}
	
	//Check status
	@Override
	protected void setCheckStatus() {
	}
	
	//Check specifications
	@Override
	protected void setCheckSpecifications() {		
		List<String> _specificationsList1 = new ArrayList<>();
		// Stored under key "1" to line up with the value and status entries of the same row.
		_specificationsList1.add("<a href=\"https://media.3ds.com/support/progdir/all/?pdir=3Dexp&context=cloud&sub=prerequisites%5Cstrategicplatforms_for_browser_and_native_os_client.html\" target=\"_blank\">Packet Loss should be <= 5%</a>");
		_specificationsMap.put("1", _specificationsList1);
	}
	
	//Last packet loss value read from paping output
	String result = "";
	
	/**
	 * Boxed and null until GetResult parses a value; the threshold comparisons unbox it.
	 */
	Float _packetLoss;
	
}
