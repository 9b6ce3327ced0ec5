package com.lanvebex.manageddsls_checker.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_NetworkBandwidth {
	
    /**
     * Logger to be used within the current class.
     */
    private static final Logger logger = LoggerFactory.getLogger(Utils_NetworkBandwidth.class);    
	
    /**
     * Socket Timeout.
     */
    private static final int SO_TIMEOUT = 20000;

    /**
     * Read buffer length.
     */  
	private static final int BUFFER_SIZE = 4096; 
    
    /**
     * Method used to compute the bandwidth by downloading an image from the given tenant.
     * 2 values can be returned : (i) -1: bandwidth could not be compute, (ii) x: bandwidth set to x.  
     * @param schema url schema
     * @param hostname tenant host name
     * @param port tenant port
     * @param uri optional path inserted before the image path
     * @return double mean bandwidth in Mb/s
     */
    public static double Compute(String schema, String hostname, String port, String uri){
    	
		// Starts at -1 and is overwritten only once the whole stream has been read.
		double elapsed = -1;
		double bandwidth=0;
		URL url = null;
		HttpsURLConnection httpsURLConnection = null;
		String tenantUrl="";
		int code = 0;
		InputStream inputStream = null;	
		long startTime = 0;
    	
		// uri must not be null, since isEmpty is called on it directly. An empty uri puts the
		// image path right after the port.
		if (uri.isEmpty()) {
			tenantUrl = schema+"://"+hostname+":"+port+"/"+_simagePathBig;
		}
		else {
			tenantUrl = schema+"://"+hostname+":"+port+"/"+uri+"/"+_simagePathBig;
		}
	    logger.debug("tenant: "+ tenantUrl);
		
		for (int i=0; i<_numberOfIterations; i++) {
			try {
			url = new URL(tenantUrl); 
			
			//if a proxy server is configured in the internet settings (Image https URL)
	        X53ProxyHelper.handleProxyAuthentication(url.toString());	
			
			// The cast needs an https schema. Any other schema throws ClassCastException, which
			// the generic catch turns into -1.
			httpsURLConnection = (HttpsURLConnection) url.openConnection();
				// This per-connection factory overrides any default socket factory, so this
				// download validates against the platform trust store only.
				httpsURLConnection.setSSLSocketFactory(Utils_NetworkConfigureConnection.platformTrustSocketFactory());

				httpsURLConnection.setRequestMethod("GET");
				httpsURLConnection.setConnectTimeout(SO_TIMEOUT);
				httpsURLConnection.setReadTimeout(SO_TIMEOUT);
				// Timeouts must be set before this call, because getResponseCode sends the
				// request.
				code= httpsURLConnection.getResponseCode();
				logger.debug("responseCode: " + code);
					
				//Reading the whole file
				if (code == HttpURLConnection.HTTP_OK){
														
					// Any status other than 200 returns -1 and skips the remaining iterations.
					inputStream= httpsURLConnection.getInputStream();					
					int bytesRead = -1;    
			        byte[] buffer = new byte[BUFFER_SIZE];	
			        double totalByteRead=0;
			        
			        //The timer only starts once the first 10 MB have been read
			        double maxbyte = 10*Math.pow(10,6);
			        
			        boolean started = false;
			        
					//read file until the end
			        while ((bytesRead = inputStream.read(buffer)) != -1) {
			        	
			        	// After the first 10,000,000 bytes the counter is reset and the timer
			        	// started, so only the bytes after that point are measured. With a 20 MB
			        	// image, roughly 10 MB are timed.
			        	totalByteRead+=bytesRead;	
			        	if (totalByteRead> maxbyte && !started) {
		        			totalByteRead=0;
			        		startTime =System.nanoTime();
			        		started = true;
			        		}
			        }
	        			long endtime = System.nanoTime();
	        			
	        			//Close the connection
	        			httpsURLConnection.disconnect();
	        			
		   				logger.debug("Total bytes read : {}", totalByteRead);	
		   				// Converts nanoseconds to seconds: 2,500,000,000 ns gives 2.5 s.
		   				elapsed = (endtime-startTime)*Math.pow(10,-9);
		   				logger.debug("Elapsed time : {} s", elapsed);
		   				// Converts bytes to MB, divides by seconds and multiplies by 8 for Mb/s.
		   				// For example, 10,000,000 bytes in 2.5 s gives 4 MB/s, which is 32 Mb/s.
		   				_listBandwidth.add((totalByteRead*Math.pow(10,-6))/elapsed*8);
		   				logger.debug("Bandwidth : {} MB/s", totalByteRead*Math.pow(10,-6)/elapsed);
		   				logger.debug("Bandwidth : {} Mb/s", totalByteRead*Math.pow(10,-6)/elapsed*8);
        			}
	        else {
	        	logger.error("Https code error : {}", code);	
	        	return -1;
	        }
				
			} catch (IllegalArgumentException e) {
				// Any failure aborts the whole measurement with -1 and discards earlier
				// iterations. The finally block still disconnects.
				logger.error("IllegalArgumentException: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;
			} catch (SocketTimeoutException e) {
				logger.error("SocketTimeoutException: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;
			} catch (MalformedURLException e) {
				logger.error("MalformedURLException: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;
			} catch (ProtocolException e) {
				logger.error("ProtocolException: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;
			} catch (IOException e) {
				logger.error("IOException: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;
			} catch (IllegalStateException e) {
				logger.error("IllegalStateException: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;
			} catch (NullPointerException e) {
				logger.error("NullPointerException: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;
			} catch (Exception e) {					
				logger.error("Exception: "+ e.getMessage());
		        logger.error("", e.fillInStackTrace());
				return -1;			
			} finally {
				// closes the response stream and the socket, also when the download failed
				if (httpsURLConnection != null)
					httpsURLConnection.disconnect();
			}
		}
		// Every failure has already returned, so at least one value was added and get() has a
		// value to return.
		logger.debug("Max bandwidth : {} Mb/s", _listBandwidth.stream().max(Double::compare).get());	
		bandwidth =_listBandwidth.stream( ).mapToDouble(a -> a).average().getAsDouble();
		logger.debug("Mean bandwidth : {} Mb/s", bandwidth);				    		
		return bandwidth;
    }

	private static String _simagePathBig = "/download_20mb.jpg";

	private static int _numberOfIterations =1;
	
	/**
	 * Static and only ever appended to, so the max and mean cover every successful measurement
	 * since the class was loaded, not just this call.
	 */
	private static List<Double> _listBandwidth = new ArrayList<Double>();
	
}
