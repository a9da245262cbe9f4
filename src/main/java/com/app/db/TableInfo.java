/*
 * Describes one table's columns as two parallel arrays indexed by column number.
 */
package com.app.db;

import java.io.Serializable;

/**
 * Column names and types of one table; kept in the serialized metadata.
 */
public class TableInfo implements Serializable {

	/**
	 * Fixed so serialized metadata still reads back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String[] columnNames;
	public char[] columnTypes;

	/**
	 * Counts columnNames only; columnTypes[i] is the type of column i.
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * -1 for an unknown name; spaces around the name are ignored.
	 */
	public int getColumnIndex(String name) {
		for (int i = 0; i < columnNames.length; i++) {
			// Only the looked-up name is trimmed, so " id " finds column "id" but a stored " id"
			// never matches; a null name throws NullPointerException.
			if (columnNames[i].equals(name.trim())) {
				return i;
			}
		}
		return -1;
	}
}
