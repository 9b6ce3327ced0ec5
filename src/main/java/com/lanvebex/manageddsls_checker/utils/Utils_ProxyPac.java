package com.lanvebex.manageddsls_checker.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.stream.Collectors;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PAC file named in the Internet settings, evaluated for a URL
 */
public class Utils_ProxyPac {
	private static final Logger logger = LoggerFactory.getLogger(Utils_ProxyPac.class);

	/**
	 * @return the AutoConfigURL of the Internet settings, "" when there is none
	 */
	public static String getPacFromInternetSettings() {
		// This reuses the registry reader, so only the first word of the URL value is kept. No
		// value gives "".
		String pacUrl = Utils_BrowserVersion.queryRegistry(
				"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "AutoConfigURL");
		return pacUrl == null ? "" : pacUrl;
	}

	/**
	 * Downloads the PAC script and runs its FindProxyForURL for the given URL
	 *
	 * @return the proxy of the first entry of its answer
	 */
	public static Proxy getProxy(URL pacUrl, URL url) throws Exception {
		// read once, at the first HTTP connection: may be this one when the geolocation step is skipped
		System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
		// The PAC file itself is fetched without any proxy, with 20 s connect and read timeouts.
		URLConnection connection = pacUrl.openConnection(Proxy.NO_PROXY);
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		String script;
		try (BufferedReader breader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			script = breader.lines().collect(Collectors.joining("\n"));
		}
		// the script reaches no Java class but the InetAddress of the helper functions
		ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine(className -> className.equals("java.net.InetAddress"));
		// The helpers are evaluated before the script, so the script can call them. A script
		// function with the same name replaces the helper.
		engine.eval(_pacFunctions);
		engine.eval(script);
		// The function gets the full URL and the host alone. String.valueOf turns a null answer
		// into "null", which ends in NO_PROXY.
		String answer = String.valueOf(((Invocable) engine).invokeFunction("FindProxyForURL", url.toString(), url.getHost()));
		logger.debug("PAC answer for {}: {}", url, answer);

		// Only the first entry of an answer such as "PROXY p:8080; DIRECT" is used. "DIRECT" or
		// any other form gives NO_PROXY.
		String[] entry = answer.split(";")[0].trim().split("\\s+");
		if (entry.length == 2 && (entry[0].equalsIgnoreCase("PROXY") || entry[0].equalsIgnoreCase("SOCKS"))) {
			String[] hostPort = entry[1].split(":");
			Proxy.Type type = entry[0].equalsIgnoreCase("PROXY") ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
			// A missing port defaults to 80: "PROXY p" gives p:80 and "PROXY p:3128" gives p:3128.
			// A port that is not a number throws to the caller. The address is left unresolved.
			int port = hostPort.length == 2 ? Integer.parseInt(hostPort[1]) : 80;
			return new Proxy(type, InetSocketAddress.createUnresolved(hostPort[0], port));
		}
		return Proxy.NO_PROXY;
	}

	/**
	 * The helper functions PAC scripts call
	 */
	private static final String _pacFunctions = """
			function isPlainHostName(host) { return host.indexOf('.') < 0; }
			function dnsDomainIs(host, domain) {
				return host.length >= domain.length && host.substring(host.length - domain.length) == domain;
			}
			function localHostOrDomainIs(host, hostdom) { return host == hostdom || hostdom.indexOf(host + '.') == 0; }
			function dnsResolve(host) {
				try { return java.net.InetAddress.getByName(host).getHostAddress(); } catch (e) { return null; }
			}
			function isResolvable(host) { return dnsResolve(host) != null; }
			function myIpAddress() {
				try { return java.net.InetAddress.getLocalHost().getHostAddress(); } catch (e) { return '127.0.0.1'; }
			}
			function dnsDomainLevels(host) { return host.split('.').length - 1; }
			function ipToNumber(ip) {
				var b = ip.split('.');
				return (((b[0] << 24) | (b[1] << 16) | (b[2] << 8) | b[3]) >>> 0);
			}
			function isInNet(host, pattern, mask) {
				var ip = /^\\d+\\.\\d+\\.\\d+\\.\\d+$/.test(host) ? host : dnsResolve(host);
				if (ip == null) return false;
				return ((ipToNumber(ip) & ipToNumber(mask)) >>> 0) == ((ipToNumber(pattern) & ipToNumber(mask)) >>> 0);
			}
			function shExpMatch(str, shexp) {
				var re = shexp.replace(/[.+^${}()|[\\]\\\\]/g, '\\\\$&').replace(/\\*/g, '.*').replace(/\\?/g, '.');
				return new RegExp('^' + re + '$').test(str);
			}
			""";
}
