/*
 * Lists the schemas of one database as tree nodes, read from that database's SYSSCHEMAS catalog on
 * first expansion and kept until the list is cleared.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Schemas extends TreeObjects {

	private ResourceBundle res = Constant.res;
	private int flag;
	private String dbName;
	private int dbID;
	/**
	 * 构造方法
	 * @param jmDb JmDatabase
	 * @param name
	 * @param id
	 * @param flag
	 */
	public Schemas(JmDatabase jmDb, String name, int id, int flag) {
		super(jmDb);
		dbName = name;
		dbID = id;
		this.flag = flag;
	}

	/**
	 * @return int
	 */
	public int getNodeType() {
		return TreeNodeType.SCHEMAS;
	}

	/**
	 * @return ArrayList
	 * @throws SQLException
	 */
	public ArrayList getSubNodes() throws SQLException{
		if(subNodes == null || subNodes.size() == 0){
			subNodes = new ArrayList();
			ResultSet rs;
			Schema schema;
			try{
				// Column 1 gives the schema id, column 2 its name and column 3 the user id,
				// matching the Schema constructor's order; the database name is wrapped in double
				// quotes.
				rs = jmDb.executeQuery("SELECT * FROM \"" + dbName + "\".SYSDBA.SYSSCHEMAS");
				while(rs.next()){
					schema = new Schema(
						jmDb
						,dbName
						, dbID
						,rs.getInt(3)
						,rs.getString(2)
						,rs.getInt(1)
						,flag);

					schema.setParent(this);
					subNodes.add(schema);
				}
			}catch(SQLException se){
				// Drops schemas read before the failure so the empty list makes a later call query
				// again.
				subNodes.clear();
				throw se;
			}
			isExpanded = true;
		}
		return subNodes;
	}

	/**
	 * @param 无
	 * @return String
	 */
	public String toString(){
		return res.getString("message.schema.text");
	}
}
