/*
 * Stand-in for the sharing SDK's Config: one shared object keeping the values set on it.
 */
package com.garrovio.core;

public class Config {
	private static Config config;

	public boolean shouldUseFacebookConnect;
	public boolean autoUpdate;
	public String addThisPubId;
	public String facebookAppId;

	public static synchronized Config configObject() {
		if (config == null)
			config = new Config();
		return config;
	}

	public void setShouldUseFacebookConnect(boolean shouldUseFacebookConnect) {
		this.shouldUseFacebookConnect = shouldUseFacebookConnect;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public void setAddThisPubId(String addThisPubId) {
		this.addThisPubId = addThisPubId;
	}

	public void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}
}
