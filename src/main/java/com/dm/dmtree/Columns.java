/*
 * Lists the columns of one table or view as Column child nodes. They are loaded from the catalog
 * of the database named by dbName on first expansion, and the list is reused while it is
 * non-empty.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Columns extends TreeObjects {
	private ResourceBundle res = Constant.res; 
	private int dbID;
	private String dbName;
	private int schemaID;
	private String schemaName;
	private int userID;
	private int tpID;
	private String tpName;
	
	public Columns(JmDatabase jmDb,
		String dbName, int dbID, int userID,
		String schemaName, int schemaID,
		String tpName, int tpID, int type) {
		super(jmDb);
		this.dbName = dbName;
		this.dbID = dbID;
		this.userID = userID;    
		this.schemaName = schemaName;
		this.schemaID = schemaID;
		this.tpName = tpName;
		this.tpID = tpID;
	}
	
	public int getNodeType(){
		return TreeNodeType.TABLE_COLUMNS;
	}

  public ArrayList getSubNodes()throws SQLException {
		if (subNodes == null || subNodes.size() == 0) {
			try {
				subNodes = new ArrayList();
				// Filters by tpID only; each row's name, ID, type, length, scale, nullable flag
				// and default fill one Column.
				ResultSet rs = jmDb.executeQuery(
					new StringBuffer().
					append("SELECT NAME, COLID,TYPE,LENGTH,SCALE,NULLABLE,DEFVAL ").
					append("FROM \"").append(dbName).append("\".SYSDBA.SYSCOLUMNS WHERE ID = ").
					append(tpID).toString());
				while (rs.next()) {
					Column obj = new Column(jmDb, dbName, dbID, userID,
						schemaName, schemaID, tpName, tpID, rs.getString(1),
						rs.getInt(2));
					obj.setType(rs.getString(3));
					obj.setLength(rs.getInt(4));
					obj.setScale(rs.getInt(5));
					// Either "y" or "Y" marks the column nullable.
					obj.setNullable(rs.getString(6).equalsIgnoreCase("y"));
					obj.setDefVal(rs.getString(7));
					obj.setParent(this);
					subNodes.add(obj);
				}
			}
			catch (SQLException se) {
				// Empties the partial list so the next call retries the query.
				subNodes.clear();
				throw se;
			}
		}
		isExpanded = true;
		return subNodes;
	}
  
  public String toString(){
  	return res.getString("message.column.text");
  }
}
