/*
 * Prepares the JVM's process-wide HTTPS networking. configure installs a cookie handler, a user
 * agent and a default TLS socket factory that logs certificate failures, then sets proxy system
 * properties, first from a PAC file and then from the Windows Internet Settings registry values.
 * configure does this work only on its first call. platformTrustSocketFactory builds a separate
 * factory on the platform trust store, which callers attach to single connections.
 * setProxyCredentials stores the user and password that configure copies into system properties,
 * so it must run before configure for them to apply.
 */
package com.lanvebex.manageddsls_checker.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils_NetworkConfigureConnection {

    /**
     * Logger to be used within the current class.
     */
    private static final Logger logger = LoggerFactory.getLogger(Utils_NetworkConfigureConnection.class);

	/**
	 * The url argument is ignored; all state of this class is static.
	 */
	public Utils_NetworkConfigureConnection(URL url) {
		//DO NOTHING PLEASE
	}
	
    /**
     * Method used to configure the network connection/proxy to a specific url.
     * 
     * @param url URL to use for configuration.
     */
	public static void configure(URL url) throws SSLHandshakeException {
		
	    logger.debug("configure proxy server for URL:" + url);
		
		// This guard is cleared only at the end of this block, so every later call only logs the
		// URL and leaves the earlier settings unchanged.
		if (!IsNetworkConnectionConfigured) 
		{
			try {
				logger.debug("configuring network https connection");
				
				//Configure cookies
				logger.debug("configuring cookies handler");
				CookieManager manager = new CookieManager();
				CookieHandler.setDefault(manager);
					
				//Set user agent
				logger.debug("configuring user agent");
				System.setProperty("http.agent", "CAA URL Loader");

				//configure certificate management.
				logger.debug("configuring ssl");
				TrustManager tm = null;

				// The factory built here becomes the default for every HttpsURLConnection that
				// does not set its own factory.
				final SSLContext context = SSLContext.getInstance("TLS");

				final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the JVM's default trust store.
				tmf.init((KeyStore) null);
				// Assumes the first manager is an X509TrustManager; if it is not, the cast throws
				// and the catch below only logs, leaving the JVM default factory in place.
				final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

				tm = new CheckingTrustManager(defaultTrustManager);

				context.init(null, new TrustManager[] { tm }, null);
				
				
				final SSLSocketFactory factory = context.getSocketFactory();
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);	
			} catch (Exception e) {
				logger.error("Unable to configure http/https network connection {}" + e.getMessage());
		        logger.error("", e.fillInStackTrace());
			}
			
			Proxy proxy = null;
			// An empty string means no PAC file is configured, and the PAC step is then skipped.
			String sPacUrl = Utils_ProxyPac.getPacFromInternetSettings();
			
			if (!sPacUrl.isEmpty()){
				try {
					URL uPacUrl = new URL(sPacUrl);
					logger.debug("Pac file found {}", sPacUrl);
					
					// the PAC file evaluation method
					proxy = Utils_ProxyPac.getProxy(uPacUrl, url);
					// Stores the PAC result so that HasProxyConfigured and GetConfiguredProxy can
					// report it later.
					_proxy.add(proxy);
					
				} catch (Exception e) {
					logger.error("MalformedURLException", e);
			        logger.error("", e.fillInStackTrace());
				}
				
				if (null != proxy) {
					// A DIRECT result leaves the proxy properties untouched; any other type copies
					// the proxy's host and port into the properties that the JDK HTTPS handler
					// reads.
					if (!proxy.type().name().equals("DIRECT")) {	
						InetSocketAddress address =(InetSocketAddress) proxy.address();
						logger.debug("Proxy host used: {}", address.getHostName());
						System.setProperty("https.proxyHost", address.getHostName());
						System.setProperty("https.proxyPort", Integer.toString(address.getPort()));
						System.setProperty("https.proxySet", "true");
						logger.debug("Proxy address {}", address.getHostName());
						logger.debug("Proxy port {}", Integer.toString(address.getPort()));
						logger.debug("Proxy Property Set: "+ System.getProperty("https.proxySet"));					
					}
				}
			}	
	        // The registry step runs even when a PAC proxy was found, and if a proxy server is
	        // enabled there, its values overwrite the PAC host and port.
	        Process proxyServerProcess = null;
	        Process proxyEnableProcess = null;
			 boolean proxyServerSelected = false;
		    ArrayList<String> proxyEnableList = new ArrayList<>();
			 try {
				 logger.debug("Checking if a proxy server is activated from the internet settings");
				 try {
					 proxyEnableProcess = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /V \"ProxyEnable\" /s");
				} catch (IOException e) {
					logger.error("Unable to known is a proxy server has been selected: " + e.getMessage());
			        logger.error("", e.fillInStackTrace());
				} catch (SecurityException e) {
					logger.error("SecurityException: " + e.getMessage());
			        logger.error("", e.fillInStackTrace());
				} catch (NullPointerException e) {
					logger.error("NullPointerException: " + e.getMessage());
			        logger.error("", e.fillInStackTrace());
				} catch (Exception e) {
					logger.error("IllegalArgumentException: " + e.getMessage());
			        logger.error("", e.fillInStackTrace());
				}
				try {
					// If the reg process could not be started, proxyEnableProcess is still null,
					// and the resulting NullPointerException is logged by the generic catch, so
					// proxyServerSelected stays false.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(proxyEnableProcess.getInputStream()));
					String line = null;
					//search through the console for the ProxyEnable value
					while ((line = br.readLine()) != null)
					{
						proxyEnableList.add(line);
					}
					br.close();
					// The output is drained before waitFor so that the child process cannot block
					// on a full output pipe.
					proxyEnableProcess.waitFor();
					logger.debug("proxyServerList: {}", proxyEnableList.toString());
					if (proxyEnableList.toString().contains("ProxyEnable"))
					{
						logger.debug("ProxyEnable found");
					    // Relies on the fixed layout of reg query output: the third output line
					    // holds the value, whose ninth whitespace-split token is read. That token
					    // is split into single characters and the third is kept, so a value such
					    // as "0x1" yields "1".
					    String proxyEnableString = proxyEnableList.get(2).trim().split("\\s")[8].split("")[2];
					    int proxyEnable = Integer.parseInt(proxyEnableString);
					    if (proxyEnable == 1) {
					    	proxyServerSelected = true;
					    	logger.debug("Proxy server is selected");
					    }
					    else {
					    	logger.debug("Proxy server is NOT selected");
					    }
					}
					else {
						logger.error("Key not found. Unable to known is a proxy server has been selected");
					}
				} catch (IOException e) {
					logger.error("IOException: Proxy information not available: " + e.getMessage());
			        logger.error("", e.fillInStackTrace());
				} catch (Exception e) {
					logger.error("Exception: " + e.getMessage());
			        logger.error("", e.fillInStackTrace());
				}
				if (proxyServerSelected)
				{
			        ArrayList<String> proxyServerList = new ArrayList<>();
			        // This exec sits outside the inner try blocks, so an IOException here goes to
			        // the outer catch, which logs that no proxy server was found.
			        proxyServerProcess = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /V \"ProxyServer\" /s");
					logger.debug("Finding proxy server information...");
					BufferedReader br = new BufferedReader(
							new InputStreamReader(proxyServerProcess.getInputStream()));
					String line="";
					//search through the console for the ProxyServer
					while ((line = br.readLine()) != null)
					{
						proxyServerList.add(line);
				        logger.debug("proxy server");
					}
					br.close();
					proxyServerProcess.waitFor();
					logger.debug("ProxyServerList: {} ", proxyServerList);
					logger.debug("Registry query 2: {}", proxyServerList.toString().replaceAll("\\s{2,}|\\t", " ").replaceAll("[\\[\\]]", ""));
					if (proxyServerList.toString().contains("ProxyServer"))
					{
						// Reads the ninth token of the third output line, as for ProxyEnable, and
						// splits it on ':'. For example, "proxyhost:8080" gives host "proxyhost"
						// and port "8080".
						String[] proxyServer = proxyServerList.get(2).trim().split("\\s")[8].split(":");
						String proxyServerIp="";
						String proxyServerPort="";	
						logger.debug("proxyServer length: {}", proxyServer.length);
						if (proxyServer.length >= 0) {proxyServerIp = proxyServer[0];}
						if (proxyServer.length == 2) {proxyServerPort = proxyServer[1];}
						List<String> proxyServerList2 = new ArrayList<>(Arrays.asList(proxyServer));
						if (proxyServerList2.contains("http"))
						{
							for (int i = 0; i < proxyServerList2.size(); i++){if (proxyServerList2.get(i).contains("//")){proxyServerList2.set(i, proxyServerList2.get(i).replace("//", ""));}}
							proxyServerList2.remove("http");
							if (proxyServerList2.size() > 0) {proxyServerIp = proxyServerList2.get(0);}
							if (proxyServerList2.size() == 2) {proxyServerPort = proxyServerList2.get(1);}
						}
						logger.debug("proxyServer Ip: {}", proxyServerIp);
						logger.debug("proxyServer Port: {}", proxyServerPort);

						System.setProperty("https.proxySet", "true");
						System.setProperty("https.proxyHost", proxyServerIp);
						System.setProperty("https.proxyPort", proxyServerPort);
					
						// Credentials are written only when setProxyCredentials supplied a
						// non-empty user and password before this call.
						if (!_proxyUser.isEmpty() && !_proxyPassword.isEmpty()) {
							System.setProperty("https.proxyUser", _proxyUser);
							System.setProperty("https.proxyPassword", _proxyPassword);							
						}	
					}
				}
			} catch (IOException e) {
				logger.error("Key not found. No proxy server found: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			} catch (Exception e) {
				logger.error("Exception: " + e.getMessage());
				logger.error("", e.fillInStackTrace());
			}
			// Set after all steps, whether or not they logged errors, so a failed configuration is
			// not retried.
			IsNetworkConnectionConfigured = true;
		}
	}
	
    /**
     * Method used to build a socket factory that validates certificates against the platform trust store.
     * 
     * @return @SSLSocketFactory
     */	
	public static SSLSocketFactory platformTrustSocketFactory(){		
		// Each call builds a new TLS context from the default trust managers, without the logging
		// CheckingTrustManager.
		logger.debug("Initiating the Trust Manager from the platform trust store");
		
        try
        {
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        tmf.init((KeyStore) null);
	        SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
	        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
	        logger.debug("Returning the custom Socket Factory");
	        return socketFactory;
        }
        catch (Exception e)
        {
   			logger.error("Exception While initiating the trust manager: " + e.getMessage());
   			logger.error("", e.fillInStackTrace());
			logger.debug("Returning the default Socket Factory");

   			// The fallback is the current JVM default factory, which is the logging one if
   			// configure already installed it.
   			return  HttpsURLConnection.getDefaultSSLSocketFactory();
        }
		
	}
	
	 public boolean HasProxyConfigured(){
		 // Becomes true once configure has added a PAC result; the list lives in a static field
		 // even though this method is an instance method.
		 if (!_proxy.isEmpty()) {return true;}
		 return false;
	 }
	 
	 public static List<Proxy> GetConfiguredProxy(){
		 // Returns the shared list itself, so changes made by callers affect what
		 // HasProxyConfigured reports.
		 return _proxy;
	 }
	
	/**
	 * Trust manager delegating to the default one, logging certificate errors before rejecting them.
	 */
	private static class CheckingTrustManager implements X509TrustManager
	{
		private final X509TrustManager _tm;

		CheckingTrustManager(X509TrustManager tm)
		{
			this._tm = tm;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return _tm.getAcceptedIssuers();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
				try
				{
					// The exception is logged and rethrown, so a chain that the default manager
					// rejects still fails the handshake.
					_tm.checkClientTrusted(chain, authType);
				}
				catch (CertificateException t)
				{
		   			logger.error("Catching client certificate errors: {}" + t.getMessage());
		   			logger.error("", t);
		   			throw t;
				}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
				try
				{
					// Server chains are validated exactly as by the default trust manager; this
					// wrapper only adds logging.
					_tm.checkServerTrusted(chain, authType);
				}
				catch (CertificateException t)
				{
		   			logger.error("Catching server certificate errors: " + t.getMessage());
		   			logger.error("", t);
		   			throw t;
				}
		}
	}
	
	/**
	 * Besides storing the values for configure, this puts them into
	 * X53ProxyUIFrame.proxyDetailsTable and installs the authenticator from X53ProxyAuthenticator
	 * as the JVM-wide default Authenticator.
	 */
	public static void setProxyCredentials(String user, String password) {
		_proxyUser = user;
		_proxyPassword = password;
		X53ProxyUIFrame.proxyDetailsTable.put("proxyuser", user);
		X53ProxyUIFrame.proxyDetailsTable.put("proxypassword", password);
		X53ProxyAuthenticator.setProxyAuthenticator();
		Authenticator.setDefault(X53ProxyAuthenticator.getProxyAuthenticator());
	}
	
	private static boolean IsNetworkConnectionConfigured = false;
	protected static List<Proxy> _proxy = new ArrayList<>();
	
	private static String _proxyUser="";
	private static String _proxyPassword="";
	
	public static boolean isDefaultTrustStoreAccessible_FLAG = true;
}
