/*
 * Holds one notification as a row of the ORMLite table notification_t. Objects come from stored
 * rows, from the field-by-field constructor, or from a JSON message. The JSON constructor reads
 * the nested "notificationMessage" object through the JsonParseUtil singleton and turns its
 * millisecond "date" into a formatted day string with getFormatDate. The isNew flag is set only by
 * the field-by-field constructor or its setter.
 */
package com.pelnovik.model;

import com.pelnovik.util.JsonParseUtil;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通知对象
 * 
 *
 */
@DatabaseTable(tableName="notification_t")
public class Notification {
	
	
	/**
	 * ID, TYPE, TITLE, CONTENT and ISNEW also serve as the column names of the fields below; pTime
	 * and effectiveDate are stored under the literal names p_time and effective_date.
	 */
	public static final String ID = "_id";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String PTIME = "pTime";
	public static final String EFFECTIVEDATE = "effectiveDate";
	public static final String CONTENT = "content";
	public static final String ISNEW = "is_new";
	
	
	
	@DatabaseField(generatedId=true,columnName = ID)
	private int id;
	
	
	@DatabaseField(columnName = TYPE, dataType = DataType.INTEGER)
	private int type;
	
	
	@DatabaseField(columnName = TITLE, dataType = DataType.STRING)
	private String title;
	
	@DatabaseField(columnName = "p_time", dataType = DataType.STRING)
	private String pTime;
	
	@DatabaseField(columnName = "effective_date", dataType = DataType.STRING)
	private String effectiveDate;
	
	@DatabaseField(columnName = CONTENT, dataType = DataType.STRING)
	private String content;
	
	@DatabaseField(columnName = ISNEW, dataType = DataType.INTEGER)
	private int isNew;
	
	
	public Notification() {
		
	}
	/**
	 * Takes the whole message text, not the inner object, and leaves isNew at 0.
	 */
	public Notification(String jsonStr) {
		JsonParseUtil jpu = JsonParseUtil.getSingle();
		// The outer text is replaced by the "notificationMessage" value, so every later lookup
		// reads keys of that inner object.
		jsonStr = jpu.getJsonString(jsonStr, "notificationMessage");
		this.type = jpu.getJsonInt(jsonStr, "type");
		this.title = jpu.getJsonString(jsonStr, "title");
		// "date" is read as epoch milliseconds and kept only as a day string, so the time of day
		// is dropped.
		this.pTime = getFormatDate(new Date(jpu.getJsonLong(jsonStr, "date")));
		this.effectiveDate = jpu.getJsonString(jsonStr, "active_time");
		this.content = jpu.getJsonString(jsonStr, "content");
	}
	
	public static String getFormatDate(Date date){
		// A new formatter is built on each call, in the default time zone, and prints year, month
		// and day with the Chinese unit characters after each part.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");  
		return formatter.format(date);
	}
	
	/**
	 * Sets every column except the generated id, including the isNew flag that the JSON
	 * constructor leaves at 0.
	 */
	public Notification(int type, String title, String pTime,
			String effectiveDate, String content, int isNew) {
		this.type = type;
		this.title = title;
		this.pTime = pTime;
		this.effectiveDate = effectiveDate;
		this.content = content;
		this.isNew = isNew;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getpTime() {
		return pTime;
	}
	public void setpTime(String pTime) {
		this.pTime = pTime;
	}
	public String getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getIsNew() {
		return isNew;
	}
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
}
