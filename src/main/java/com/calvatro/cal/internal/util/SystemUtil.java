/*
 * Resolves one address of this host and caches it in a static field. The first caller triggers the
 * scan of network interfaces, and later callers get the stored string.
 */
package com.calvatro.cal.internal.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Facts of the host this process runs on.
 */
public class SystemUtil {

	/**
	 * volatile, so a value written by one thread is visible to the others. Two threads arriving
	 * together may both scan, and each then writes its own result.
	 */
	private static volatile String localhostIp;

	/**
	 * Returns this host's address: a non-loopback IPv4 address of its interfaces that are up,
	 * else the loopback one. It is looked up once and then kept.
	 * @return the host's address
	 */
	public static String getLocalhostIp() {
		if (null == localhostIp) {
			// The loopback fallback is cached too, so an interface that comes up later is never
			// seen.
			localhostIp = findLocalhostIp();
		}
		return localhostIp;
	}

	/**
	 * Walks the network interfaces for the first non-loopback IPv4 address.
	 * @return the address found, or the loopback address
	 */
	private static String findLocalhostIp() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			// NetworkInterface.getNetworkInterfaces may return null when no interfaces are found,
			// hence the null check.
			while (null != networkInterfaces && networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				// Interfaces that are down are skipped, so a disconnected adapter's address is not
				// picked.
				if (!networkInterface.isUp()) {
					continue;
				}
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					// IPv6 and loopback addresses are skipped. The first match wins, so when
					// several qualify, the enumeration order decides which one is returned.
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// the interfaces can not be read: the loopback address below serves.
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
