/*
 * Carries a table name with parsed condition and assignment nodes for updateRows.
 */
package com.app.db;

import com.app.core.script.Node;

public class UpdateQuery {
	public String tableName;
	public Node condition = null;
	public Node assignment = null;
}
