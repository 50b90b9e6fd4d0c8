/*
 * Stores one owner linked to the logged-in user as a row of the ORMLite table owners_t, keyed
 * uniquely by family id. The row carries area and owner names, Bluetooth name, password and MAC,
 * Wi-Fi settings, and several string fields with no parsing logic here. Instances come from stored
 * rows, from a family id and name, or from a JSON object with upper-case keys. The class is
 * Serializable, so whole instances can be passed as one value.
 */
package com.pelnovik.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户关联业主信息
 * 
 *
 */
@DatabaseTable(tableName="owners_t")
public class Owners implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * DEFAULT_OWNERS and DEFAULT_NO_OWNERS are the two values that isDefault(boolean) writes into
	 * the is_default column.
	 */
	public static final int DEFAULT_OWNERS = 1;
	public static final int DEFAULT_NO_OWNERS = 0;
	public static final int DEFAULT_NETWORK = 1;
	public static final int DEFAULT_NO_NETWORK = 0;
	@DatabaseField(generatedId=true,columnName = "_id")
	private int id;
	
	/**
	 * The unique constraint means creating a second row with the same family id fails in the
	 * database, not in this class.
	 */
	@DatabaseField(columnName = "family_id", dataType = DataType.STRING, unique=true, width=26)
	private String familyid;
	
	@DatabaseField(columnName = "name", dataType = DataType.STRING)
	private String name;
	
	@DatabaseField(columnName = "area_name", dataType = DataType.STRING)
	private String areaName;
	
	@DatabaseField(columnName = "bluetooch_name", dataType = DataType.STRING)
	private String bluetoochName;
	
	
	@DatabaseField(columnName = "bluetooch_pwd", dataType = DataType.STRING)
	private String bluetoochPwd;
	
	@DatabaseField(columnName = "bluetooch_mac", dataType = DataType.STRING)
	private String bluetoochMac;
	
	
	/**
	 * Rows inserted without this column take 0, the same value as DEFAULT_NO_OWNERS.
	 */
	@DatabaseField(columnName = "is_default", dataType = DataType.INTEGER,defaultValue="0")
	private int isDefault;
	
	

	
	
	@DatabaseField(columnName = "wifi_pwd", dataType = DataType.STRING)
	private String wifiPwd;
	
	@DatabaseField(columnName = "key", dataType = DataType.STRING)
	private String key;
	
	@DatabaseField(columnName = "wifi_ssid", dataType = DataType.STRING)
	private String wifiSsid;
	@DatabaseField(columnName = "dname", dataType = DataType.STRING)
	private String dname;
	
	
	@DatabaseField(columnName = "rc", dataType = DataType.STRING)
	private String rc;
	
	@DatabaseField(columnName = "pnnumber", dataType = DataType.STRING)
	private String pnnumber;
	
	
	
	public Owners() {
		
    }
	
	
	
	public Owners(String familyid, String name) {
		this.familyid = familyid;
		this.name = name;
	}
	
	/**
	 * The argument is parsed as JSON text, not used as a name.
	 */
	public Owners(String name) {
		try {
			// Each getString throws JSONException as soon as a key is missing, so the assignments
			// stop at that point. For example, if "FID" is absent, areaName and name are set while
			// familyid and every field read after it stay null.
			JSONObject body = new JSONObject(name);
			this.areaName = body.getString("AREA_NAME");
			this.name = body.getString("NAME");
			this.familyid = body.getString("FID");
			// the key must be present, but its value is not stored
			body.getString("WIFI_SSID");
			this.wifiPwd = body.getString("WIFI_PWD");
			this.bluetoochName = body.getString("BT_NAME");
			this.bluetoochPwd = body.getString("BT_PWD");
			
			
		} catch (JSONException e) {
			// The exception is only printed, so the constructor still returns an object that may
			// be only partly filled.
			e.printStackTrace();
		}
		
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFamilyid() {
		return familyid;
	}
	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	
	
	public String getWifiPwd() {
		return wifiPwd;
	}
	public void setWifiPwd(String wifiPwd) {
		this.wifiPwd = wifiPwd;
	}
	
	
	public String getBluetoochName() {
		return bluetoochName;
	}
	public void setBluetoochName(String bluetoochName) {
		this.bluetoochName = bluetoochName;
	}
	public String getBluetoochPwd() {
		return bluetoochPwd;
	}
	public void setBluetoochPwd(String bluetoochPwd) {
		this.bluetoochPwd = bluetoochPwd;
	}



	public String getKey() {
		return key;
	}



	public void setKey(String key) {
		this.key = key;
	}



	public String getWifiSsid() {
		return wifiSsid;
	}



	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}



	public String getBluetoochMac() {
		return bluetoochMac;
	}



	public void setBluetoochMac(String bluetoochMac) {
		this.bluetoochMac = bluetoochMac;
	}



	public String getRc() {
		return rc;
	}



	public void setRc(String rc) {
		this.rc = rc;
	}



	public String getPnnumber() {
		return pnnumber;
	}



	public void setPnnumber(String pnnumber) {
		this.pnnumber = pnnumber;
	}



	public int getIsDefault() {
		return isDefault;
	}



	public String getDname() {
		return dname;
	}



	public void setDname(String dname) {
		this.dname = dname;
	}



	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	
	/**
	 * Maps true to 1 and false to 0, so a maintainer can set the flag without the raw integers.
	 */
	public void isDefault(boolean isDefault) {
		if(isDefault){
			this.isDefault = DEFAULT_OWNERS;
		}else{
			this.isDefault = DEFAULT_NO_OWNERS;
		}
	}

}
