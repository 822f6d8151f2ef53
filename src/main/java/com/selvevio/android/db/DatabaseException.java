package com.selvevio.android.db;

/**
 * Thrown when a record cannot be read from or written to the database.
 */
public class DatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}

	/**
	 * The SQLite or reflection failure is kept as the cause, with its stack trace.
	 */
	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public DatabaseException(Throwable cause) {
		super(cause);
	}
}
