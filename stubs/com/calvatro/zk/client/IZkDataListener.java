/*
 * Stand-in for the maker's ZooKeeper client library: its data listener is zkclient's own.
 */
package com.calvatro.zk.client;

/**
 * Told of changes to a node's data; see org.I0Itec.zkclient.IZkDataListener.
 */
public interface IZkDataListener extends org.I0Itec.zkclient.IZkDataListener {
}
