/*
 * Describes one device event as a row of the ORMLite table event_t: a device id, an integer type
 * code, an operator number, an uploader, a description and a creation time held as a long. Callers
 * fill it with the six-argument constructor or the setters, and ORMLite reads and writes the
 * annotated fields.
 */
package com.pelnovik.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 事件对象
 * 
 *
 */
@DatabaseTable(tableName="event_t")
public class Event {
	
	/**
	 * The database generates this key on insert, so objects built in code carry 0 here until they
	 * are created in the table.
	 */
	@DatabaseField(generatedId=true,columnName = "_id")
	private int id;
	
	/**
	 * The device id column is declared 26 characters wide.
	 */
	@DatabaseField(columnName = "device_fid", dataType = DataType.STRING,width=26)
	private String deviceFid;
	
	@DatabaseField(columnName = "type", dataType = DataType.INTEGER)
	private int type;
	
	@DatabaseField(columnName = "operator_number", dataType = DataType.STRING)
	private String operatorNumber;
	
	@DatabaseField(columnName = "uploader", dataType = DataType.STRING)
	private String uploader;
	
	
	@DatabaseField(columnName = "desc", dataType = DataType.STRING)
	private String desc;
	
	@DatabaseField(columnName = "create_date", dataType = DataType.LONG)
	private long create_date;
	
	/**
	 * ORMLite needs this no-argument constructor to build an instance for each row it reads back.
	 */
	public Event() {
		
	}
	
	/**
	 * Sets every column except id, which stays 0 so the database can assign it when the row is
	 * created.
	 */
	public Event(String deviceFid, int type, String operatorNumber,
			String uploader, String desc, long create_date) {
		this.deviceFid = deviceFid;
		this.type = type;
		this.operatorNumber = operatorNumber;
		this.uploader = uploader;
		this.desc = desc;
		this.create_date = create_date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceFid() {
		return deviceFid;
	}

	public void setDeviceFid(String deviceFid) {
		this.deviceFid = deviceFid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOperatorNumber() {
		return operatorNumber;
	}

	public void setOperatorNumber(String operatorNumber) {
		this.operatorNumber = operatorNumber;
	}

	

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public long getCreate_date() {
		return create_date;
	}

	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}
	
	
	
}
