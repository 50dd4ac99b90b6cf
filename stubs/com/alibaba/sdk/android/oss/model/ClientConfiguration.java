// Stand-in for the Alibaba OSS Android SDK (old com.alibaba.sdk.android.oss API), NOT the real
// SDK: only the members the app calls.
package com.alibaba.sdk.android.oss.model;

/**
 * Connection settings; timeouts in milliseconds. A timeout of 0 or less leaves the default.
 * This stand-in opens one connection per upload, so maxConnections is only kept.
 */
public class ClientConfiguration {

	public static final int DEFAULT_TIMEOUT = 30 * 1000;

	private int connectTimeout = DEFAULT_TIMEOUT;
	private int socketTimeout = DEFAULT_TIMEOUT;
	private int maxConnections = 1;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getConnectTimeout() {
		return connectTimeout > 0 ? connectTimeout : DEFAULT_TIMEOUT;
	}

	public int getSocketTimeout() {
		return socketTimeout > 0 ? socketTimeout : DEFAULT_TIMEOUT;
	}

	public int getMaxConnections() {
		return maxConnections;
	}
}
