/*
 * Finds the system proxies for a URL and sends a test request through each one that has an
 * address, to see whether it needs credentials. On 401 or 407 it opens the proxy dialog and blocks
 * on the shared lock until the dialog wakes it. It then installs X53ProxyAuthenticator as the
 * default Authenticator and retries with doProxyAuthentication, repeating while the answer stays
 * 401 or 407. The lock, type and authenticator fields are static and shared by every caller, and
 * failures end in a return code of 0 rather than an exception.
 */
package com.lanvebex.manageddsls_checker.utils;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to get proxy settings and 
 * do the actual authentication.
 */
public class X53ProxyHelper {
	private static final Logger logger = LoggerFactory.getLogger(X53ProxyHelper.class);
	
	/**
	 * Monitor handed to the proxy dialog; the calling thread waits on it, so both sides must use
	 * this same object.
	 */
	static public Object lock = new Object();
    static private X53ProxyAuthenticator proxyAuthenticator = null;
    
    public static boolean isDefaultTrustStoreAccessible_FLAG = true;
    public static boolean sslException = false;
    
    /**
     * Type of the last proxy listed by the most recent detectAndSetProxy call.
     */
    public static Proxy.Type type;

	/**
	 * 'detectAndSetProxy' method get the proxy settings od the system.
	 * @param String
	 * @return list of proxy settings
	 */
	private static List<Proxy> detectAndSetProxy(String srv3DSpaceURL) {
		
		logger.info("X53ProxyHelper.detectAndSetProxy | URL used: " + srv3DSpaceURL);
		List<Proxy> proxyList = null;

		try {
			
			URI uri = new URI(srv3DSpaceURL);
			
			// Sets the process-wide property that tells the default ProxySelector to consult the
			// operating system's proxy settings.
			System.setProperty("java.net.useSystemProxies", "true"); 
			logger.debug("Value for java.net.useSystemProxies: {}",System.getProperty("java.net.useSystemProxies"));
			// List the available proxies
			proxyList = ProxySelector.getDefault().select(uri);
			Iterator<Proxy>  iter = proxyList.iterator();
			
			while (iter.hasNext()) {
				Proxy proxy = iter.next();
				type = proxy.type();
				logger.debug("Proxy: {}",type);
				// A DIRECT entry has no address and is logged as No Proxy.
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if(addr == null) {
					logger.debug("No Proxy");
				} else {
					logger.debug("proxy type: {}",type);
					logger.debug("proxy hostname: {}", addr.getHostName());
					logger.debug("proxy address: {}", addr.getAddress());
					logger.debug("proxy port: {}", addr.getPort());
				}
			}
			
			// An empty list re-enables Basic authentication for HTTPS proxy tunnels, which the JDK
			// disables by default, so credentials can reach the proxy.
			System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
			logger.debug("Value for jdk.http.auth.tunneling.disabledSchemes: {}",System.getProperty("jdk.http.auth.tunneling.disabledSchemes"));

		} catch (Exception exp) {
			
			logger.error("X53ProxyHelper.detectAndSetProxy | Exception: " + exp.getMessage());
			logger.error("", exp.fillInStackTrace());
		}
		
		// Null when the URL cannot be parsed or selection fails; the caller then fails on
		// iterator() and returns 0.
		return proxyList; 
	}
	
	/**
	 * This method authenticates the proxy details by sending a server test request
	 * to Check if response is received or not.
	 * @param String
	 * @return responseCode
	 * @throws SSLHandshakeException, Exception
	 */
	public static int handleProxyAuthentication(String srv3DSpaceURL) throws SSLHandshakeException, Exception {
		
		try {
					
			int                  code             = 0;
			List<Proxy>        proxyList        = detectAndSetProxy(srv3DSpaceURL);
				
			logger.debug("handleProxyAuthentication for:" + srv3DSpaceURL);
			
			Iterator<Proxy> iter=proxyList.iterator();
			while(iter.hasNext()) {
				Proxy proxy = iter.next();
				
				if(null == proxy) {
					logger.info("X53ProxyHelper.handleProxyAuthentication | PROXY: No Proxy Detected");
					continue;
				}
			
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if (null != addr) {
					logger.debug("proxy address:" + addr.getAddress());
					logger.debug("proxy port:" + addr.getPort());
					logger.debug("proxy hostname:" + addr.getHostName());
					logger.debug("proxy hoststring:" + addr.getHostString());
				}
			
				// DIRECT entries carry no address and are skipped, so with no real proxy the loop
				// ends and 0 is returned.
				if(null == addr) {
					logger.info("X53ProxyHelper.handleProxyAuthentication | PROXY: No Proxy Address Detected");
					continue;
				}
				
				URL  server3DSpaceURL  = new URL(srv3DSpaceURL);
				
				logger.debug("X53ProxyHelper.handleProxyAuthentication | input URL: {}", srv3DSpaceURL);
				logger.debug("X53ProxyHelper.handleProxyAuthentication | using PROXY: {}", addr.getHostName() + " Port: " + addr.getPort());
				
				HttpURLConnection    srv3DSpaceConnection = null;
								
				try {
					 
					String strURL = server3DSpaceURL.toString();
					// https is tested first because http is also a prefix of it.
					if(strURL.startsWith("https")) {
						srv3DSpaceConnection= (HttpsURLConnection) server3DSpaceURL.openConnection(proxy);
					}
					else if(strURL.startsWith("http")) {
						srv3DSpaceConnection= (HttpURLConnection) server3DSpaceURL.openConnection(proxy);	
					}
				} 
				catch (Exception x) {
					logger.error("Exception generated while opening connection type HTTP or HTTPS: "+ x.getMessage());
					logger.error("", x.fillInStackTrace());
				}
				
				// Fallback when opening above threw; the cast takes the connection to be HTTPS.
				if(srv3DSpaceConnection == null) {
					srv3DSpaceConnection = (HttpsURLConnection) server3DSpaceURL.openConnection(proxy);
				}		
				
				logger.debug("srv3DSpaceConnection: " + srv3DSpaceConnection);
				srv3DSpaceConnection.setConnectTimeout(20000);
				srv3DSpaceConnection.setReadTimeout(20000);
				
				boolean isCancel = false;
				logger.debug("Reading Response Code for:" + srv3DSpaceConnection);
				code = srv3DSpaceConnection.getResponseCode();
				logger.debug("X53ProxyHelper.handleProxyAuthentication | HttpResponseCode: {}", code);
			
				// Anything other than 401, 407 or 403 means this proxy passed the request, so the
				// code is returned at once, e.g. 200 or 404. A 403 skips the credential loop below
				// and the next proxy is tried.
				if ((code != HttpURLConnection.HTTP_UNAUTHORIZED) && (code != HttpURLConnection.HTTP_PROXY_AUTH) && (code != HttpURLConnection.HTTP_FORBIDDEN)) {
					logger.debug("X53ProxyHelper.handleProxyAuthentication | Request succeeded with code: {}", code);
					return code;
				}
				
					/* This Part Should come only when the 401 or 407 error comes 
					 * it should not come in any other scenario
					 */
					while(((code == HttpURLConnection.HTTP_UNAUTHORIZED ) || ((code == HttpURLConnection.HTTP_PROXY_AUTH))) && (isCancel == false)) {
						logger.debug("Calling panel to take user proxy inputs");
						// The dialog receives the shared lock; the authenticator later reads the
						// credentials from X53ProxyUIFrame.proxyDetailsTable.
						X53ProxyUIFrame frame = new X53ProxyUIFrame(X53ProxyHelper.lock);
						frame.pack();
						frame.setResizable(false);
						frame.setLocation(350, 300);
						frame.setVisible(true);
						synchronized(X53ProxyHelper.lock) {
							// Blocks until a notify on the lock; calling wait outside the
							// synchronized block would throw IllegalMonitorStateException.
							X53ProxyHelper.lock.wait();
						}
				
						// A null action or any close other than OK counts as cancel; the exception
						// is caught below and becomes a return value of 0.
						String action = frame.getActionName();
						if(action == null)
							isCancel = true;
						else if(frame.isOkPressed() == false)
							isCancel = true;
				
						if(isCancel) {
							logger.info("X53ProxyHelper.handleProxyAuthentication | User has not provided proxy details");
							throw new Exception("User has not provided proxy details. \n");
						}
				
						// A fresh authenticator per attempt, which doProxyAuthentication installs
						// as the JVM-wide default.
						X53ProxyAuthenticator.setProxyAuthenticator();
						
						// The dialog is shown again while the retry still answers 401 or 407.
						code = doProxyAuthentication(srv3DSpaceConnection, server3DSpaceURL);
						
						logger.debug("proxy authentication code:" + code);
					}
				} // end of While
			
			// Code from the last proxy tried, or 0 when no proxy had an address.
			return code;
			
		} catch (Exception e) {
			
			logger.error("Exception: " + e.getMessage());
			logger.error("", e.fillInStackTrace());
			return 0;
		}
	}
	
	/**
	 * This method is responsible for doing the proxy authentication
	 * using the proxy details provided via the Proxy UI.
	 * @param HttpURLConnection
	 * @param URL
	 * @return int
	 * @throws IOException
	 */
	public static int doProxyAuthentication(HttpURLConnection connection, URL url) throws IOException {
		
		// 500 stays when the first getResponseCode throws, so the retry loop is skipped.
		int code = 500;		
		int itr=0;
		
		try {
			logger.debug("doing Proxy Authentication:" + url);
			// The connection already holds its answer, so this returns the status it received,
			// typically 401 or 407 from the caller.
			code = connection.getResponseCode();
			logger.debug("X53ProxyHelper.doProxyAuthentication | response code: {}",code);
		} catch(Exception x) {
			logger.error("Exception generated while getResponseCode: "+ x.getMessage());
			logger.error("", x.fillInStackTrace());
		}

		// Picks up the authenticator the caller has just created.
		X53ProxyHelper.proxyAuthenticator = X53ProxyAuthenticator.getProxyAuthenticator();
		
		try {			
			
			while ((code == HttpURLConnection.HTTP_UNAUTHORIZED) || (code == HttpURLConnection.HTTP_PROXY_AUTH)) {
				// Sets the authenticator that will be used by the networking code 
				// when a proxy or an HTTP server asks for authentication.
				Authenticator.setDefault(proxyAuthenticator);
		
			
					
					try {
						String strURL = url.toString();
						
						if(strURL.startsWith("https")) {
							// Reopened without an explicit proxy, so the default ProxySelector
							// picks the route and the default Authenticator answers the 401 or 407
							// challenge.
							connection= (HttpsURLConnection) url.openConnection();
						}
						else if(strURL.startsWith("http")) {
							connection= (HttpURLConnection) url.openConnection();	
						}
					} 
					catch (Exception e) {
						logger.error("Exception generated while opening connection type HTTP or HTTPS: " + e.getMessage());
						logger.error("", e.fillInStackTrace());
					}
					
					if(connection == null) {
						connection = (HttpsURLConnection) url.openConnection();
			    		}
			    		
			    	connection.setConnectTimeout(20000);
			    	connection.setReadTimeout(20000);
					code = connection.getResponseCode();
					
					logger.debug("X53ProxyHelper.doProxyAuthentication | response code after setting authenticator: {}",code);
					itr++;
					
					// Still challenged after the authenticator ran, so the credentials are taken
					// as wrong and the code goes back to the caller, which shows the dialog again.
					if(code == HttpURLConnection.HTTP_PROXY_AUTH || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
						
						logger.debug("User Provided Wrong Credentials");
						break;
					} 
				} // end of while
			
		} catch(Exception e) {
			
			logger.error("Exception while doing proxy authentication: {}", e.getMessage());
			
			// An exception whose message mentions 403 is reported as HTTP_FORBIDDEN; other
			// failures keep the last code.
			if (e.getMessage() != null && e.getMessage().contains("403"))
				code = HttpURLConnection.HTTP_FORBIDDEN;
		}		
		
		return code;
	}
	
}
