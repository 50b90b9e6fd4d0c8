/*
 * Tests the DAO rules against the app database. OwnersDao keys rows by family id and picks a
 * default owner. It keeps a single default when one is set, and moves the default to the next row,
 * wrapping past the last. EventDao deletes a row by its id, and NotificationDao tells its
 * registered observers about both adds and deletes.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnovik.db.EventDao;
import com.pelnovik.db.NotificationDao;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Event;
import com.pelnovik.model.Notification;
import com.pelnovik.model.Owners;
import com.pelnovik.observer.ZhihuichengObserverAbstract;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The rules of the owners, events and notices tables. */
public class DaoRulesTest extends AppTestBase {

	/**
	 * Names the owner after the 26th character of its family id, so the ids ending in 1, 2 and 3
	 * get different names. Any fid shorter than 26 characters would throw.
	 */
	private static Owners owner(String fid, int isDefault) {
		Owners owners = new Owners(fid, "业主" + fid.charAt(25));
		owners.setIsDefault(isDefault);
		return owners;
	}

	private List<Owners> all(OwnersDao dao) {
		return dao.queryForAll(Owners.class);
	}

	@Test
	public void addingTheSameFamilyOverwritesItsRow() {
		OwnersDao dao = new OwnersDao(app());
		assertEquals(1, dao.addEntity(owner("00000000000000000101001001", 0)));
		Owners again = owner("00000000000000000101001001", 1);
		again.setName("新名字");
		// addEntity returns 1 for a new row and 0 when an existing row with the same family id was
		// overwritten. The single remaining row carries the new name and the default flag.
		assertEquals(0, dao.addEntity(again));
		assertEquals(1, all(dao).size());
		assertEquals("新名字", all(dao).get(0).getName());
		assertEquals(1, all(dao).get(0).getIsDefault());
	}

	@Test
	public void defaultOwnerFallsBackToTheFirstOrNull() {
		OwnersDao dao = new OwnersDao(app());
		// An empty table gives null rather than throwing.
		assertNull(dao.getDefaultOwners());
		dao.addEntity(owner("00000000000000000101001001", 0));
		dao.addEntity(owner("00000000000000000101001002", 0));
		// Neither row is marked default, so the first row added is returned.
		assertEquals("00000000000000000101001001", dao.getDefaultOwners().getFamilyid());
		dao.addEntity(owner("00000000000000000101001003", 1));
		assertEquals("00000000000000000101001003", dao.getDefaultOwners().getFamilyid());
	}

	@Test
	public void queryWithoutHelperGivesNull() {
		OwnersDao dao = new OwnersDao(app());
		// With no helper, the query returns null instead of failing.
		dao.setHelper(null);
		assertNull(dao.queryEntity(Owners.class, new HashMap<String, Object>()));
	}

	@Test
	public void oneDefaultStaysAndTheNextWrapsAround() {
		OwnersDao dao = new OwnersDao(app());
		dao.addEntity(owner("00000000000000000101001001", 1));
		dao.addEntity(owner("00000000000000000101001002", 1));
		dao.addEntity(owner("00000000000000000101001003", 0));
		// Index 2 is row 003, which was not a default. Making it the default clears both earlier
		// defaults, so the count drops from 2 to 1.
		dao.setDefaultOwners(all(dao).get(2));
		assertEquals(1, dao.getDefaultOwnersArray().size());
		assertEquals("00000000000000000101001003", dao.getDefaultOwners().getFamilyid());

		// Row 003 is the last row, so the next default wraps around to the first row, 001.
		dao.setNextOwnersDefault("00000000000000000101001003");
		assertEquals(1, dao.getDefaultOwnersArray().size());
		assertEquals("00000000000000000101001001", dao.getDefaultOwners().getFamilyid());
	}

	@Test
	public void eventIsDeletedByItsId() {
		EventDao dao = new EventDao(app());
		dao.addEntity(new Event(FID, 1, "13800000000", "app", "first", 1L));
		dao.addEntity(new Event(FID, 1, "13800000000", "app", "second", 2L));
		List<Event> events = dao.queryForAll();
		dao.deleteForId(events.get(0).getId());
		assertEquals(1, dao.queryForAll().size());
		assertEquals("second", ((Event) dao.queryForAll().get(0)).getDesc());
	}

	@Test
	public void noticeObserversHearAddAndDelete() {
		NotificationDao dao = NotificationDao.getSingle(app());
		// A one-element array lets the anonymous observer change a count that the test reads
		// afterwards.
		int[] heard = { 0 };
		dao.registerNotificationSubject(new ZhihuichengObserverAbstract() {
			@Override
			public void update(Object event) {
				heard[0]++;
			}
		});
		Notification notice = new Notification(1, "停水", "2025年12月01日", "", "停水", 0);
		dao.addEntity(notice);
		assertEquals(1, heard[0]);
		dao.deleteEntity(Notification.class, notice);
		// Deleting also notifies, which raises the count from 1 to 2.
		assertEquals(2, heard[0]);
	}
}
