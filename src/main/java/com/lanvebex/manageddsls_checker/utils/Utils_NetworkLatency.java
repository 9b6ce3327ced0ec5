/*
 * Estimates network latency to a host and port in milliseconds by timing ten HTTPS connection
 * setups to a small image path. The times are summed, halved and divided by the iteration count.
 * Any exception during the HTTPS loop makes Compute return -1 at once. When the halved total
 * equals -1, a loop of plain TCP connects with a short timeout runs instead, and a timeout there
 * sets a flag that isTimeOutReached reports.
 */
package com.lanvebex.manageddsls_checker.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_NetworkLatency {
	
	private static final Logger logger = LoggerFactory.getLogger(Utils_NetworkLatency.class);
	
    public static double Compute(String hostname, String port) {

    	double networkLatency = 0;
		long start=0;
		long stop=0;		
		//First use https request to compute Latency
		logger.info("Trying to compute Network Latency using HttpsURLConnection");
		
		String schema = "https";
		
		String tenantUrl = schema+"://"+hostname+":"+port+"/"+_simagePathSmall;
		logger.debug("URL used for HttpsURLConnection: " + tenantUrl);
			
		URL url = null;
		HttpsURLConnection httpsURLConnection = null;

		for (int i=0; i<_numberOfIterations; i++) {
		try {
			
			url = new URL(tenantUrl); 
			//if a proxy server is configured in the internet settings (Image https URL)
	        X53ProxyHelper.handleProxyAuthentication(url.toString());	
			
			// The timed span covers openConnection, building a new socket factory, and the TCP and
			// TLS connect, including any proxy hop.
			start = System.currentTimeMillis();
			httpsURLConnection = (HttpsURLConnection) url.openConnection();
			httpsURLConnection.setSSLSocketFactory(Utils_NetworkConfigureConnection.platformTrustSocketFactory());
			//set the Connection timeout and read timeout value by setting the connect/read timeout parameter.			
			httpsURLConnection.setConnectTimeout(20000);
			httpsURLConnection.setReadTimeout(20000);
			httpsURLConnection.connect();			
			stop =System.currentTimeMillis();
			networkLatency =networkLatency+ (stop-start);			
			// The response code is fetched after the stop time, so the request and response are
			// not counted, and a failure here is only logged.
			try {
				int responseCode= httpsURLConnection.getResponseCode();
				logger.debug("responseCode: " + responseCode);
			} catch (Exception e) {
				logger.error("", e.fillInStackTrace());
			}		
			//Close the connection
			httpsURLConnection.disconnect();
		} catch (IllegalArgumentException e) {	
			logger.error("IllegalArgumentException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;
		} catch (SocketTimeoutException e) {	
			logger.error("SocketTimeoutException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;
		} catch (MalformedURLException e) {	
			logger.error("MalformedURLException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;
		} catch (ProtocolException e) {	
			logger.error("ProtocolException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;
		} catch (IOException e) {	
			logger.error("IOException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;
		} catch (IllegalStateException e) {	
			logger.error("IllegalStateException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;
		} catch (NullPointerException e) {		
			logger.error("NullPointerException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;
		} catch (Exception e) {		
			logger.error("Exception" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			return -1;			
		}	
		}	
		// Halving the sum of connect times happens before dividing by the iteration count below.
		networkLatency = networkLatency/2;
		
		if (networkLatency == -1)
		{
			//Second used TCP request		
		for (int i = 0; i < _numberOfIterations; i++) {
		Socket s = null;
		
	    // Integer.parseInt is outside the try, so a non-numeric port throws NumberFormatException
	    // out of Compute.
	    SocketAddress address= new InetSocketAddress(hostname, Integer.parseInt(port));
		try {
			//Test connection using a TCP connection on a https port
			s = new Socket();
			s.setSoTimeout(SO_TIMEOUT);
			start=System.currentTimeMillis();
			s.connect(address,SO_TIMEOUT);
			stop =System.currentTimeMillis();
			networkLatency =networkLatency+ (stop-start);
			
			s.close();
		} catch (SocketTimeoutException e) {
			logger.error("SocketTimeoutException" + e.getMessage());					
			// No code in this class clears this flag, so once a TCP connect times out it stays
			// true for the process.
			_TimeOut = true;
			networkLatency =-1;
			logger.error("", e.fillInStackTrace());
		}  catch (IllegalArgumentException e) {
			logger.error("IllegalArgumentException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			networkLatency =-1;	
		} catch (SecurityException e) {
			logger.error("SecurityException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			networkLatency =-1;	
		} catch (IOException e) {	
			logger.error("IOException" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			networkLatency =-1;				
		} catch (Exception e) {
			logger.error("Exception" + e.getMessage());
	        logger.error("", e.fillInStackTrace());
			networkLatency =-1;
		}
		}	
		}
		// Example: ten connects of 40 ms sum to 400, halve to 200, and divide to 20 ms, which is
		// logged as 0.02 s.
		networkLatency = networkLatency/_numberOfIterations;
		logger.debug("Mean network Latency : {} s", networkLatency/1000);
	return networkLatency;
    }
    
	public static boolean isTimeOutReached() {
		return _TimeOut;
	}

	/**
	 * Read through isTimeOutReached; set only by a TCP fallback timeout.
	 */
	private static boolean _TimeOut = false;

    /**
     * Socket Timeout.
     */
    private static final int SO_TIMEOUT = 350;
    
	/**
	 * Appended after a '/' when the request URL is built.
	 */
	private static String _simagePathSmall = "/latency_small.png";
	
	private static final int _numberOfIterations=10;
}
