/*
 * Describes a parsed SELECT: table, projected columns with optional aggregates, filters and
 * grouping.
 */
package com.app.db;

import com.app.core.script.Node;

public class Query {
	public String tableName;	
	public int[] columnIndexes = null;
	public String[] aggregates = null;
	public Node whereFilter = null;
	public Node havingFilter = null;
	public int[] groupColumns = null;
}
