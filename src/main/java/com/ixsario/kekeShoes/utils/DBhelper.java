/*
 * Stores and looks up HistoryBook rows in a local SQLite database through xUtils DbUtils, always
 * filtered by client ID. Each method catches database errors and logs them instead of throwing, so
 * callers learn of failures only through what is returned.
 */
package com.ixsario.kekeShoes.utils;

import android.content.Context;

import com.ixsario.kekeShoes.entity.HistoryBook;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DBhelper {

	private DbUtils dbUtils;
	
	public DBhelper(Context context) {
		// DbUtils.create with only a context opens the library's default database, which all three
		// methods share.
		dbUtils = DbUtils.create(context);
	}
	public void insertGoods(HistoryBook historyBook) {
		try {
			// A failed save is only logged, so the caller cannot tell whether the row was written.
			dbUtils.save(historyBook);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<HistoryBook> findAllHistoryBooks(String clientID) {
		// Stays null when the query throws, so callers get null on error.
		List<HistoryBook> historyBooks = null;

		try {
			historyBooks = dbUtils.findAll(Selector.from(HistoryBook.class).where("clientID", "=", clientID));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return historyBooks;
		}
	}
	/**
	 * True when this client has not stored the phone yet (no table, or no matching row); false on
	 * any exception.
	 */
	public boolean isAdd(String phone, String clientID) {
		boolean result = false;
		try {
			List<HistoryBook> historyBooks = dbUtils.findAll(Selector.from(HistoryBook.class).where("phone", "=", phone).and("clientID", "=", clientID));
			// A null or empty result means no matching row, so the phone counts as new for this
			// client.
			if (historyBooks != null && historyBooks.size() > 0) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			return result;
		}
	}
	
	
	
}
