/*
 * Represents one schema node; on first expansion it fills its child list with six fixed category
 * nodes: system tables, user tables, views, procedures, functions and sequences. Each child gets
 * the schema's database name and id, user id and flag, plus the schema's own name and id, and
 * points back to it as parent. No query runs here, so the children load their own contents later.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.SQLException;
import java.util.ArrayList;

public class Schema extends TreeObject{

	private String dbName;
	private int dbID;
	private int userID;
	private int flag;

	/**
	 * 构造方法
	 * @param jmDb JmDatabase
	 * @param dbName
	 * @param dbID
	 * @param userID
	 * @param schemaName
	 * @param schemaID
	 * @param flag
	 */
	public Schema(JmDatabase jmDb, String dbName, int dbID, int userID
		, String schemaName, int schemaID, int flag) {

		// The schema name and id become the inherited name and id, which getSubNodes passes to
		// every child as the schema context.
		super(jmDb, schemaName, schemaID);

		this.dbName = dbName;
		this.dbID = dbID;
		this.userID = userID;
		this.flag = flag;
	}



	/**
	 * @return int
	 */
	public int getNodeType() {
		return TreeNodeType.SCHEMA;
	}



	/**
	 * @return ArrayList
	 * @throws SQLException
	 */
	public ArrayList getSubNodes() throws SQLException{

		// Only a null or emptied list is rebuilt, so after refresh clears it the same six category
		// nodes are created again.
		if(subNodes == null || subNodes.size() == 0){
			subNodes = new ArrayList();

			Tables sysTables = new Tables(jmDb, dbName, dbID, userID, name, id, flag, true);
			sysTables.setParent(this);
			subNodes.add(sysTables);

			Tables userTables = new Tables(jmDb, dbName, dbID, userID, name, id, flag, false);
			userTables.setParent(this);
			subNodes.add(userTables);

			Views views = new Views(jmDb, dbName, dbID, userID, name, id, flag);
			views.setParent(this);
			subNodes.add(views);

            Procedures procedures = new Procedures(jmDb, dbName, dbID, userID, name, id, flag);
            procedures.setParent(this);
            subNodes.add(procedures);

            Functions functions = new Functions(jmDb, dbName, dbID, userID, name, id, flag);
            functions.setParent(this);
            subNodes.add(functions);

            Sequences sequences = new Sequences(jmDb, dbName, dbID, userID, name, id, flag);
            sequences.setParent(this);
            subNodes.add(sequences);
            
			isExpanded = true;
		}
		return subNodes;
	}
}
