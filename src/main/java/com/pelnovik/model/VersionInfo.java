/*
 * Holds one app version: its name and code, and, from the longer constructor, where to download it
 * and what it changes. Only versionCode takes part in compareVersionInfo; versionName is never
 * compared.
 */
package com.pelnovik.model;

/**
 * 版本信息
 */
public class VersionInfo {

	private String versionName;
	private int versionCode;
	private String versionUrl;
	private String versionDesc;

	public VersionInfo(String versionName, int versionCode) {
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	public VersionInfo(String versionName, int versionCode, String versionUrl,
			String versionDesc) {
		this(versionName, versionCode);
		this.versionUrl = versionUrl;
		this.versionDesc = versionDesc;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	/**
	 * True when this version, the last one the server named, is not newer than curr.
	 */
	public boolean compareVersionInfo(VersionInfo curr) {
		// Equal codes count as not newer: a named 12 against a current 12 gives true, and 13
		// against 12 gives false.
		return versionCode <= curr.getVersionCode();
	}
}
