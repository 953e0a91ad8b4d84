// Stand-in for xUtils 2.x DbException: thrown by DbUtils when the SQLite store fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
