/*
 * Keeps small tables of int columns in the context's storage. Each table's rows sit in
 * db/<name>.dbf as consecutive big-endian ints, one per column. Every TableInfo lives in a
 * Hashtable serialized to db/metadata.db, which the constructor loads and createTable and
 * dropTable rewrite. selectRows runs a SQL-like SELECT from parseSelect, binding each row's
 * columns as interpreter variables to test WHERE; for GROUP BY it spills rows into temporary
 * tables, then aggregates, applies HAVING and drops them. updateRows rewrites matching rows in
 * place using a query from buildQuery.
 */
package com.app.db;

import com.app.core.messaging.MessagingFacade;
import com.app.core.script.Interpreter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;

public class TableStore {
	
	protected MessagingFacade owner;
	/**
	 * Filters in selectRows run on this separate interpreter, although their nodes are parsed by
	 * the owner's interpreter; updateRows uses the owner's interpreter for both steps.
	 */
	protected Interpreter evaluator;
	
	// Relation between tablename vs tableinfo
	public Hashtable<String, TableInfo> tables;

	// A metadata descriptor
	protected final String metadataPath = "db/metadata.db";
	
	/**
	 * When set, selectRows prints each statement to standard error before running it.
	 */
	public boolean debug = false;
		
	/**
	 * Metadata is loaded here so that tables is never null for later calls.
	 */
	public TableStore(MessagingFacade owner) {
		this.owner = owner;
		this.evaluator = new Interpreter( owner.getContext() );
		this.loadMetadata();
	}
	
	/**
	 * Returns how many rows matched. It returns 0 when the table file or its TableInfo is missing.
	 */
	public int updateRows(UpdateQuery uquery) {
		
		int cnt = 0;
		
		String path = this.owner.getContext().getStorage().getPath(this.tablePath( uquery.tableName ));
		TableInfo info = this.getTableInfo( uquery.tableName );
		Interpreter db = this.owner.getInterpreter();
		
		if(new File(path).exists() && info != null) {
			try {
				
				int columnsCount = info.getColumnCount();
				int[] buffer = new int[columnsCount];
				
				// Opened read-write because matching rows are overwritten in place. The integer
				// division below drops a trailing partial row: 3 columns and a 40-byte file give 3
				// rows, and the last 4 bytes are ignored.
				RandomAccessFile file = new RandomAccessFile(path, "rw");
				// Each row holds columnsCount ints of 4 bytes
				int rowsCount = (int) (file.length() / (columnsCount * 4));
				
				for(int row = 0; row < rowsCount; row++) {
												
					// Read data
					long pos = ((long)row * columnsCount * 4L);
					// The offset is computed as a long so large files don't overflow int; row 2 of
					// a 3-column table starts at byte 24.
					file.seek(pos);
					this.readRow(file, buffer);
					
					// Set data in db
					for(int i = 0; i < info.columnNames.length; i++) {
						// Each column is bound under its own name, so the condition and the
						// assignment refer to columns by name.
						db.setVariable( info.columnNames[i], buffer[i] );
					}
					
					// See if we must update the row
					Object cond = db.execute( uquery.condition );
					// Only a Boolean true selects the row; null or any other result leaves it
					// untouched.
					if(cond != null && cond instanceof Boolean && (Boolean) cond) {
						
						db.execute( uquery.assignment );
					
						// Write incoming row
						for(int i = 0; i < info.columnNames.length; i++) {
							// Every column is read back after the assignment, so each must still
							// hold an Integer; any other value throws, and the catch below ends
							// the scan.
							buffer[i] = (Integer) db.getVariable( info.columnNames[i] );
						}
						// Seek back because readRow advanced the pointer past this row.
						file.seek(pos);
						this.writeRow(file, buffer);
						cnt++;
						
					}
					
				}
				
				file.close();
										
			} catch(Exception ex) {
			}
		}
				
		// Any exception is swallowed, so the count covers only rows written before it.
		return cnt;
		
	}
	
	/**
	 * Returns null for a table name with no metadata entry.
	 */
	protected TableInfo getTableInfo(String tablename) {
		return this.tables.get(tablename);
	}
	
	/**
	 * Both clauses are wrapped as "{(...);}" for the interpreter. Only the condition goes through
	 * translateCondition; the assignment must already use the interpreter's syntax.
	 */
	public UpdateQuery buildQuery(String tableName, String whereClause, String assignmentClause) {
		
		UpdateQuery query = new UpdateQuery();
		query.tableName = tableName;
		
		Interpreter db = this.owner.getInterpreter();
		query.assignment = db.parse("{(" + assignmentClause + ");}");		
		query.condition = db.parse("{(" + this.translateCondition(whereClause) + ");}");
		
		return query;
			
	}
	
	/**
	 * A missing file or a failed deserialization leaves an empty map, so the store knows no
	 * tables, even though their .dbf files stay on disk.
	 */
	protected void loadMetadata() {
		
		if(this.owner.getContext().getStorage().exists(this.metadataPath)) {
					
			byte[] buffer = this.owner.getContext().getStorage().readBytes(this.metadataPath);
			
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer));
				this.tables = (Hashtable) ois.readObject();				
			} catch(Exception ex) {
				ex.printStackTrace();
				this.tables = new Hashtable();
			}
			
		} else {			
			this.tables = new Hashtable();
		}
		
	}
	
	/**
	 * Fills the whole buffer with big-endian ints; a file that ends mid-row throws EOFException.
	 */
	protected void readRow(RandomAccessFile file, int[] buffer) throws IOException {
		
		for(int i = 0, count = buffer.length; i < count; i++) {			
			buffer[i] = file.readInt();
		}
		
	}
	
	protected void writeRow(RandomAccessFile file, int[] buffer) throws IOException {
		
		for(int v : buffer) {
			file.writeInt(v);
		}
		
	}
		
	/**
	 * Returns a path relative to the storage root, e.g. "users" becomes "db/users.dbf"; callers
	 * resolve it with getPath before using it as a file.
	 */
	protected String tablePath(String name) {
		StringBuffer buffer = new StringBuffer();
		return buffer.append("db/").append(name).append(".dbf").toString();
	}
	
	/**
	 * Callers must pass exactly one int per column, because readers split the file into rows by
	 * column count alone.
	 */
	public void appendRow(String tableName, int[] row) {
		
		String path = this.tablePath( tableName );
		path = this.owner.getContext().getStorage().getPath(path);
		
		try {
			
			FileOutputStream stream = new FileOutputStream(path, true);
			DataOutputStream out = new DataOutputStream(stream);
			
			// Create the folder if it does not exist
			if(!this.owner.getContext().getStorage().exists(path)) {
				File file = new File(path);
				file.getParentFile().mkdirs();
			}
			
			// Write incoming row
			for(int i = 0; i < row.length; i++) {
				out.writeInt( row[i] );
			}
			
			out.flush();
			stream.flush();
			stream.close();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
				
	}
	
	/**
	 * An existing entry of the same name is replaced without touching its data file. The metadata
	 * is saved at once.
	 */
	public void createTable(String name, String[] names, char[] types) {
		
		TableInfo info = new TableInfo();
		info.columnNames = names;
		info.columnTypes = types;
		
		this.tables.put(name, info);
		this.saveMetadata();
		
	}
	
	protected void saveMetadata() {
		
		try {
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream( stream );
			out.writeObject( this.tables );
			out.flush();
			out.close();
			
			byte[] buffer = stream.toByteArray();
			this.owner.getContext().getStorage().writeBytes(this.metadataPath, buffer);
									
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Deletes the data file before removing the entry, then persists the metadata.
	 */
	public void dropTable(String name) {
		this.owner.getContext().getStorage().delete( this.tablePath(name) );			
		this.tables.remove( name );
		this.saveMetadata();
	}
	
	/**
	 * Reads rows until available() reports nothing left. An unknown table gives an empty list, and
	 * an unreadable file prints the exception and returns the rows read so far.
	 */
	public ArrayList<int[]> readAll(String tableName) {		
		
		ArrayList<int[]> rows = new ArrayList<int[]>();
		
		String path = this.owner.getContext().getStorage().getPath(this.tablePath( tableName ));
		Object o = this.tables.get( tableName );
		
		try {
			if(o != null) {
								
				TableInfo info = this.tables.get( tableName );
				
				FileInputStream stream = new FileInputStream(path);
				DataInputStream inputStream = new DataInputStream(stream);
										
				// Read all rows
				while(inputStream.available() > 0) {
					
					// Read a row
					int[] buffers = new int[info.columnTypes.length];
					for(int i = 0; i < info.columnTypes.length; i++) {
						buffers[i] = inputStream.readInt();
					}
					rows.add( buffers );
					
				}
					
				inputStream.close();
				stream.close();
				
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
				
		return rows;
		
	}				
	
	public ArrayList<int[]> selectRows(String statement) {
		
		if(this.debug) System.err.println( statement );		
		
		// Temporary group tables of this call share this time-based prefix.
		String tmpName = "tmp_" + System.currentTimeMillis();
		ArrayList<String> tmpGroups = null;
		String[] aGroups = null;
		char[] tmpTypes = null;
		
		// The list to return
		ArrayList<int[]> result = new ArrayList<int[]>();
		
		// Parse query 
		Query query = this.parseQuery(statement);
		int[] buffer;
		String id, path;
		FileInputStream stream;
		DataInputStream inputStream;
				
		if(query != null) {
			
			id = this.tablePath( query.tableName );
			path = this.owner.getContext().getStorage().getPath(id);
						
			// An unknown table or a missing data file leaves the result empty.
			if(this.tables.get( query.tableName ) != null && new File(path).exists()) {
 				
				try {
					
					TableInfo info = this.tables.get( query.tableName );
										
					stream = new FileInputStream(path);
					inputStream = new DataInputStream(stream);
											
					// Read all rows
					while(inputStream.available() > 0) {
						
						// Read a row
						buffer = new int[info.columnTypes.length];
						for(int i = 0; i < info.columnTypes.length; i++) {
							buffer[i] = inputStream.readInt();
						}
						
						// See if the filter arise
						boolean insert = true;
						if(query.whereFilter != null) {							
							for(int i = 0; i < info.columnNames.length; i++) {
								this.evaluator.setVariable( info.columnNames[i], buffer[i] );
							}
							Object s = this.evaluator.execute(query.whereFilter);
							// A WHERE result that is null or not Boolean keeps the row, unlike the
							// HAVING test below, which rejects it.
							insert = (s != null && s instanceof Boolean) ? (Boolean) s : true;
						}
						
						// The row passes the filter
						if (insert) {
							
							// With "*" each row is returned as read, even under GROUP BY, since
							// grouping happens only on projected rows. A fresh array is allocated
							// per row, so storing it does not alias later rows.
							if (query.columnIndexes == null) {								
								result.add(buffer);								
							}
							else {
								// Synthesize a new buffer column by column							
								int[] newbuffer = new int[query.columnIndexes.length];
								for (int i = 0; i < query.columnIndexes.length; i++) {								
									// A column index of -1 yields 0 in that output position.
									if (query.columnIndexes[i] == -1) {									
										newbuffer[i] = 0;
									}
									else {									
										newbuffer[i] = buffer[query.columnIndexes[i]];
									}
								}

								// Is it grouped?
								if (query.groupColumns != null && query.groupColumns.length > 0) {
									// Grouped
									// We must have into account the group field values
									StringBuffer buf = new StringBuffer();
									// The group key joins the group column values with '_': values
									// 3 and 7 give "<prefix>_3_7". A negative group index
									// contributes an empty part.
									for (int j = 0; j < query.groupColumns.length; j++) {
										if (j > 0) buf.append('_');
										if (query.groupColumns[j] >= 0) {
											buf.append(buffer[query.groupColumns[j]]);
										}
									}												
									
									String name = (tmpName + "_" + buf.toString());									
									TableInfo tmpinfo = this.tables.get( name );
									// The first row of each group creates its temporary table, and
									// createTable rewrites metadata.db each time.
									if(tmpinfo == null) {
										
										// Names and types are built once and reused for every
										// group. Positions with a negative index keep a null name
										// and the char default.
										if(aGroups == null) {
											// Synthesize the names for temporary column
											aGroups = new String[query.columnIndexes.length];
											tmpTypes = new char[query.columnIndexes.length];
											for (int i = 0; i < query.columnIndexes.length; i++) {
												if (query.columnIndexes[i] >= 0) {
													aGroups[i] = info.columnNames[query.columnIndexes[i]];
													tmpTypes[i] = info.columnTypes[query.columnIndexes[i]]; 
												}
											}
										}
										
										// Create a temporal table to save incoming group values
										this.createTable(name, aGroups, tmpTypes);
										
										if(tmpGroups == null) {
											tmpGroups = new ArrayList();
										}
										tmpGroups.add( name );
										
									}
									// The projected row is spilled into its group's table instead
									// of the result.
									this.appendRow( name, newbuffer );									
								} else {																	
									// Non grouped. Just insert value
									result.add( newbuffer );									
								}								
							}
							
						}
					}
					
					inputStream.close();
					stream.close();
															
				} catch(Exception ex) {
					ex.printStackTrace();
				}
					
			}
			
		}
		
		// Aggregate the grouped rows and return resultset
		if(query != null && query.groupColumns != null && query.groupColumns.length > 0 && tmpGroups != null) {
			
			// Groups are handled in the order they were first seen: read back, folded into one
			// row, filtered, then dropped.
			for(String name : tmpGroups) {
				// Read back the temporal table of this group
				ArrayList cache = this.readAll( name );
				int[] aggr = new int[query.columnIndexes.length];
				for(int i = 0; i < query.columnIndexes.length; i++) {
					aggr[i] = 0;
				}
				int count = 0;
				for(Object o : cache) {
					
					int[] arow = (int[]) o;										
					for(int i = 0; i < query.columnIndexes.length; i++) {
						
						// A plain column takes its value from the group's first row.
						if(query.aggregates[i] == null) {
							if(count == 0) {										
								aggr[i] = arow[i];
							}
						}
						else if ("MAX".equals(query.aggregates[i])) {
							if(count == 0 || aggr[i] < arow[i]) {
								aggr[i] = arow[i];
							}
						}
						else if ("SUM".equals(query.aggregates[i]) || "AVG".equals(query.aggregates[i])) {
							// SUM and AVG accumulate in int; AVG is then divided with integer
							// division, so values 3 and 4 give 7 and then 3.
							aggr[i] += arow[i];
						} else if("MIN".equals(query.aggregates[i])) {
							if(count == 0 || aggr[i] > arow[i]) {
								aggr[i] = arow[i];
							}
						}																			
					}					
					count++;
					
				}
				for(int i = 0; i < query.columnIndexes.length; i++) {
					if(query.aggregates[i] != null) {
						if("AVG".equals(query.aggregates[i]) && count > 0) {
							aggr[i] /= count;
						}
						else if("COUNT".equals(query.aggregates[i]) && count > 0) {
							// COUNT has no branch in the loop above, so it stays 0 until this line
							// sets it to the row count, e.g. 4 for a four-row group.
							aggr[i] = count;
						}
					}
				}
				
				// Filter by having clause, if necessary
				boolean insert = true;									
				if(query.havingFilter != null) {							
					for(int i = 0; i < aggr.length; i++) {
						// Aggregated values are bound under their positions as names ("0", "1",
						// ...), the positions that parseSelect writes after "$" in the HAVING
						// text.
						this.evaluator.setVariable( String.valueOf(i), aggr[i] );
					}
					Object s = this.evaluator.execute( query.havingFilter );
					// Only a Boolean true keeps the group.
					insert = s != null && s instanceof Boolean && (Boolean) s;										
				}
				// Groups that are rejected are still dropped below, like accepted ones.
				if(insert) {			
					result.add( aggr );
				}
				
				// Drop the temporal table after processing
				this.dropTable( name );
										
			}
						
		}
		
		return result;
		
	}	
	
	public Query parseQuery(String command) {		
		return this.parseSelect( command );
	}	
	
	/**
	 * Returns null when the command is null, lacks SELECT or FROM, or has FROM before SELECT.
	 */
	protected Query parseSelect(String command) {
		
		Query query = null;
		if (command == null) {
			System.err.println("Error parsing query:" + command);			
		}
		else {			
			command = command.trim();
			// One trailing semicolon is stripped after trimming.
			if (command.length() > 0 && command.charAt(command.length() - 1) == ';') {
				command = command.substring(0, command.length() - 1);
			}
			// Keywords are searched in an uppercase copy, but pieces are cut from the original
			// text, so keywords match in any case while names keep theirs. Each keyword's first
			// occurrence is used, so names and values must not contain one.
			String scommand = command.toUpperCase();
			
			int pselect = -1;
			int pfrom = -1;
			int pwhere = -1;
			int pgroupby = -1;
			int phaving = -1;
			
			pselect = scommand.indexOf("SELECT");
			pfrom = scommand.indexOf("FROM");
			pwhere = scommand.indexOf("WHERE");
			pgroupby = scommand.indexOf("GROUP BY");
			phaving = scommand.indexOf("HAVING");
			
			if (pselect >= 0 && pfrom >= 0 && pfrom >= pselect) {
				query = new Query();
				
				String columns = null, conditions = null, tableName = null, groupby = null, having = null;
				// The offsets skip each keyword plus one character: "SELECT a,b FROM t WHERE a =
				// 1" gives columns "a,b", table "t" and condition "a = 1" after trimming.
				columns = command.substring( pselect + 7, pfrom ).trim();
				
				// Extract components
				if(pwhere < 0 && pgroupby < 0) {
					tableName = command.substring(pfrom + 5);
					tableName = tableName.trim();
				}
				else {
					
					if(pwhere < 0 && pgroupby > 0) {
						tableName = command.substring(pfrom + 5, pgroupby);
					}
					else {
						tableName = command.substring(pfrom + 5, pwhere);
					}
					tableName = tableName.trim();
					if(pgroupby < 0) {
						// Without GROUP BY, everything after WHERE is the condition, including any
						// HAVING text.
						conditions = command.substring( pwhere + 5 );
						conditions = conditions.trim();
					} 
					else {
						if(pwhere > 0) {
							conditions = command.substring(pwhere + 5, pgroupby);
							conditions = conditions.trim();
						}
						// HAVING is read only when GROUP BY is present.
						if(phaving > 0) {
							groupby = command.substring(pgroupby + 9, phaving);
							groupby = groupby.trim();
							having = command.substring(phaving + 7);
							having = having.trim();
						} else {
							groupby = command.substring(pgroupby + 9);
							groupby = groupby.trim();
						}
					}
				}
				
				TableInfo info = this.getTableInfo(tableName);
				query.tableName = tableName;
				// For an unknown table the query keeps only its name, so selectRows finds no table
				// and returns nothing.
				if(info != null) {
					
					// Retrieve columns
					if ("*".equals(columns)) {
						query.columnIndexes = null; 
					}
					else {
						String[] components = columns.split(",");
						query.aggregates = new String[components.length];
						query.columnIndexes = new int[components.length];
						int cindex = 0;
						for (int i = 0; i < components.length; i++) {
							// "sum( price )" loses its spaces, its "(" becomes a space and its ")"
							// is removed, giving tokens "sum" and "price", aggregate "SUM" and the
							// index of price; "count(*)" uses index 0.
							if (components[i].contains("(") && components[i].contains(")")) {
								// Look for the column, and set aggregate
								components[i] = components[i].replace(" ", "").replace("(", " ").replace(")", "");
								String[] atokens = components[i].split(" ");
								String acolumn = atokens[0].trim().toUpperCase();
								query.aggregates[i] = acolumn;
								cindex = "*".equals(atokens[1]) ? 0 : info.getColumnIndex( atokens[1] );
								query.columnIndexes[i] = cindex;
							}
							else {
								cindex = info.getColumnIndex( components[i] );
								query.columnIndexes[i] = cindex;
								query.aggregates[i] = null;
							}							
						}						
					}
						
					// Setup where clause
					if(conditions != null) {
						String s = this.translateCondition(conditions);
						query.whereFilter = this.owner.getInterpreter().parse("{(" + s + ");}");
					}
					
					if(groupby != null) {
						// Each GROUP BY name is trimmed before its index is looked up.
						String[] gbcolumns = groupby.split(",");
						query.groupColumns = new int[gbcolumns.length];
						for(int i = 0; i < gbcolumns.length; i++) {
							int cindex = info.getColumnIndex( gbcolumns[i].trim() );
							query.groupColumns[i] = cindex;
						}
						
						if(having != null) {
							// HAVING is lowercased and each select expression is replaced by "$"
							// plus its position: "SELECT g, SUM(v) ... HAVING SUM(v) > 10" becomes
							// "$1 > 10".
							String s = having.toLowerCase();
							String[] aggregatesgb = columns.toLowerCase().split(",");
							for(int i = 0; i < aggregatesgb.length; i++) {
								s = s.replace(aggregatesgb[i].trim(), "$" + i);
							}
							s = this.translateCondition(s);							
							query.havingFilter = this.owner.getInterpreter().parse("{(" + s + ");}");
						}
						
					}					
					
				}
				
			}
		}
			
		return query;
		
	}
	
	/**
	 * Null input gives null. Only operators with spaces around them are rewritten, so "a = 1 AND b
	 * <> 2" becomes "a == 1 && b != 2", while "a=1" is left as written.
	 */
	protected String translateCondition(String conditions) {
		
		String s = null;
		
		if(conditions != null) {
			s = conditions.replace("<>", "!=");
			// Both cases are handled because the HAVING text reaches here lowercased.
			s = s.replace(" AND ", " && ");
			s = s.replace(" and ", " && ");
			s = s.replace(" OR ", " || ");
			s = s.replace(" or ", " || ");
			s = s.replace(" = ", " == ");
		}
		
		return s;
		
	}
	
}
