/*
 * Data access for Owners rows, which are matched by family_id and marked default by an is_default
 * column. addEntity behaves as an upsert on family_id. setDefaultOwners clears every flagged row
 * before flagging the chosen one. getDefaultOwners falls back to the first row when none is
 * flagged, and setNextOwnersDefault moves the flag along the stored order with wrap-around.
 */
package com.pelnovik.db;

import android.content.Context;

import com.pelnovik.model.Owners;
import com.pelnovik.util.NLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnersDao extends BaseDao {

	private static final String TAG = "OwnersDao";
	static {
		NLog.setDebug(TAG, true);
	}


	public OwnersDao(Context context) {
		super(context);
	}

	/**
	 * 增加数据
	 * 
	 * @param owners
	 * @return
	 */
	@Override
	public int addEntity(Class c, Object owners) {
		// The argument must be an Owners, and c is not used. When rows with the same family_id
		// exist, each row's id is copied into it and it is updated, so it ends with the last
		// match's id and 0 is returned; otherwise it is created and the create count is returned.
		NLog.i(TAG, "addEntity");
		int successfulew = 0;
		if (null != getHelper()) {
			NLog.i(TAG, "null != helper && owners instanceof Owners");
			Owners ownersMo = (Owners) owners;
			try {
				Map<String, Object> queryMap = new HashMap<String, Object>();
				queryMap.put("family_id", ownersMo.getFamilyid());
				List<Owners> list = queryEntity(Owners.class, queryMap);
				if (list.size() > 0) {
					for (Owners o : list) {
						ownersMo.setId(o.getId());
						updateEntity(Owners.class, ownersMo);
					}
					NLog.i(TAG, "addEntity updateEntity familyid="+ownersMo+",default="+ownersMo.getIsDefault());
				} else {
					NLog.i(TAG, "else");
					successfulew = getHelper().getDao(Owners.class).create(ownersMo);
				}
			} catch (SQLException e) {
				NLog.e(TAG, e.getMessage());
			}
		}
		return successfulew;
	}

	public int addEntity(Object owners) {
		return addEntity(Owners.class, owners);
	}


	@Override
	public int deleteEntity(Class c,Object object){
		int i =super.deleteEntity(c, object);
		return i;
	}
	
	
	/**
	 * 清除数据
	 */
	public void clean() {
		// Deletes through the Dao directly, bypassing deleteEntity; clearAll below does the same
		// work through deleteEntity.
		List<Owners> ownersList = queryForAll(Owners.class);
		talveLioDataHelper h = getHelper();
		try {
			if (null != h) {
				for (Owners owners : ownersList) {
					getHelper().getDao(Owners.class).delete(owners);
				}
			}
		} catch (SQLException e) {
			NLog.e(TAG, e.getMessage());
		}

	}

	public List<Owners> getDefaultOwnersArray() {
		List<Owners> ownersList = null;
		if (null != getHelper()) {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("is_default", Owners.DEFAULT_OWNERS);
			try {
				ownersList = getHelper().getDao(Owners.class).queryForFieldValues(queryMap);
			} catch (SQLException e) {
				NLog.e(TAG, e.getMessage());
			}
		}
		return ownersList;
	}
	
	/**
	 * 获取 一个默认数据 
	 * 
	 * @return
	 */
	public Owners getDefaultOwners() {
		Owners o = null;
		if (null != getHelper()) {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("is_default", Owners.DEFAULT_OWNERS);
			List<Owners> list = queryEntity(Owners.class, queryMap);
			// 取第一个生效
			if (list.size() > 0) {
				o = list.get(0);
			} else {
				// 如果没有默认数据 取全部中的第一个
				List<Owners> list4All = queryForAll(Owners.class);
				if (list4All.size() > 0) {
					o = list4All.get(0);
				} 
			}
		}
		return o;
	}

	/**
	 * 设置默认业主 
	 * 
	 * @param owners
	 * @return
	 */
	public int setDefaultOwners(Owners owners) {
		int index = 0;
		if (null != getHelper() && owners instanceof Owners) {
			// Every currently flagged row is cleared and saved first, then the given owner is
			// flagged; the return is the row count of that final update.
			List<Owners> othersArray = getDefaultOwnersArray();
			if (null != othersArray) {
				for (Owners o : othersArray) {
					o.isDefault(false);
					updateEntity(Owners.class, o);
				}
			}
			owners.isDefault(true);
			index = updateEntity(Owners.class, owners);
		}
		return index;
	}
	
	/**
	 * 设置下一个业主为默认业主
	 * 
	 * @param familyid
	 */
	public void setNextOwnersDefault(String familyid){
		List<Owners> ownersList = queryForAll(Owners.class);
		Owners defOwners ;
		// Example: with owners A, B, C in stored order, passing B's family id makes C default and
		// passing C's wraps to A; with one owner or none nothing changes. familyid must not be
		// null.
		if(ownersList.size() > 1){
			int len = ownersList.size();
			for(int i = 0 ; i <len ; i++){
				if(familyid.equals(ownersList.get(i).getFamilyid())){
					NLog.i(TAG, "setNextOwnersDefault len="+len+",i="+i);
					if(i == len-1){
						 defOwners = ownersList.get(0);
					}else{
						defOwners = ownersList.get(i+1);
					}
					setDefaultOwners(defOwners);
				}
			}
		}
	}

	@Override
	public void clearAll(){
		List<Owners> ownersList = queryForAll(Owners.class);
		for (Owners owners : ownersList) {
			deleteEntity(Owners.class, owners);
		}
	}
}
