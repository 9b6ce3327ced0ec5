package com.lanvebex.manageddsls_checker.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for populating the user credentials provided 
 * via the Proxy UI.
 */
public class X53ProxyAuthenticator extends Authenticator {

	/**
	 * Credentials are read from X53ProxyUIFrame.proxyDetailsTable at each challenge rather than at
	 * construction, so the values the user entered last are used.
	 */
	private static final Logger logger = LoggerFactory.getLogger(X53ProxyAuthenticator.class);
	
	static private X53ProxyAuthenticator proxyAuthenticator = null;
	
	
	/**
	 * 'setProxyAuthenticator' method sets the X53ProxyAuthenticator object.
	 */
	public static void setProxyAuthenticator() {
		// Replaces the held instance on every call; X53ProxyHelper installs it with
		// Authenticator.setDefault.
		proxyAuthenticator = new X53ProxyAuthenticator();
	}
	
	/**
	 * 'getProxyAuthenticator' method return the X53ProxyAuthenticator object.
	 * @return X53ProxyAuthenticator
	 */
	public static X53ProxyAuthenticator getProxyAuthenticator() {
		return proxyAuthenticator;
	}
	
    /**
     * 'getPasswordAuthentication' method returns the PasswordAuthentication object.
     * @return PasswordAuthentication
     */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		
		String  proxyUser    = "";
		String  proxyPassword= "";
		
		PasswordAuthentication passwordAuthentication = null;
		
		// the credentials are the proxy's: a server asking for authentication gets none
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		
		proxyUser     = X53ProxyUIFrame.proxyDetailsTable.get("proxyuser").toString();
		proxyPassword = X53ProxyUIFrame.proxyDetailsTable.get("proxypassword").toString();
				
		// A null password becomes an empty char array.
		passwordAuthentication = new PasswordAuthentication(proxyUser, proxyPassword == null ? new char[] {}
				                 : proxyPassword.toCharArray());
		
		return passwordAuthentication;
	}

}
