/*
 * Stand-in for the maker's ZooKeeper client library: the client is zkclient's own, whose calls
 * are the ones used here.
 */
package com.calvatro.zk.client;

/**
 * A ZooKeeper client that stores node data with Java serialization.
 */
public class ZkClient extends org.I0Itec.zkclient.ZkClient {

	/**
	 * Connects to the servers, waiting at most connectionTimeout milliseconds.
	 * @param zkServers comma separated host:port list
	 * @param sessionTimeout session timeout in milliseconds
	 * @param connectionTimeout connection timeout in milliseconds
	 */
	public ZkClient(String zkServers, int sessionTimeout, int connectionTimeout) {
		super(zkServers, sessionTimeout, connectionTimeout);
	}
}
