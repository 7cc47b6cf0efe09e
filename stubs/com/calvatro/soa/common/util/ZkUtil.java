/*
 * Stand-in for the SOA library's ZooKeeper access: one shared client, connected to the servers
 * in the setting cluster1.serverList.
 */
package com.calvatro.soa.common.util;

import com.calvatro.soa.common.config.ProperitesContainer;
import com.calvatro.zk.client.ZkClient;

/**
 * Gives the process's one ZooKeeper client.
 */
public class ZkUtil {

	/**
	 * the setting that names the ZooKeeper servers.
	 */
	public static final String SERVER_LIST_KEY = "cluster1.serverList";

	private static final int SESSION_TIMEOUT_MILLISECONDS = 30000;

	private static final int CONNECTION_TIMEOUT_MILLISECONDS = 5000;

	private static ZkClient zkClient;

	/**
	 * Returns the shared client, connecting it on the first call. A failed connection throws, and
	 * the next call tries again.
	 * @return the shared client
	 */
	public static synchronized ZkClient getZkClientInstance() {
		if (null == zkClient) {
			String serverList = ProperitesContainer.provider().getProperty(SERVER_LIST_KEY);
			if (null == serverList) {
				throw new IllegalStateException("The setting " + SERVER_LIST_KEY + " is missing.");
			}
			zkClient = new ZkClient(serverList, SESSION_TIMEOUT_MILLISECONDS, CONNECTION_TIMEOUT_MILLISECONDS);
		}
		return zkClient;
	}

	/**
	 * The client rooted at /, which is the same shared client.
	 * @return the shared client
	 */
	public static ZkClient getRootZkClient() {
		return getZkClientInstance();
	}
}
