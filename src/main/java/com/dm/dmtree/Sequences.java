/*
 * Lists the sequences of one schema as child nodes, reading name and id from the database's
 * SYSSEQUENCES catalog filtered by schema id on first expansion. Each Sequence gets the database
 * and schema context from this node, though not the flag, and points back here as parent.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Sequences extends TreeObjects{

	private ResourceBundle res = Constant.res;
	private String dbName, schemaName;
	private int dbID, userID, schemaID, flag;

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
	public Sequences(JmDatabase jmDb,
		String dbName,
		int dbID,
		int userID,
		String schemaName,
        int schemaID,
		int flag){

		super(jmDb);

		this.dbName = dbName;
		this.dbID = dbID;
		this.userID = userID;
		this.schemaName = schemaName;
		this.schemaID = schemaID;
		this.flag = flag;

	}

	/**
	 * @return int
	 */
	public int getNodeType() {
		return TreeNodeType.SEQUENCES;
	}

	/**
	 * @return ArrayList
	 * @throws SQLException
	 */
	public ArrayList getSubNodes() throws SQLException{
		if(subNodes == null || subNodes.size() == 0){

			subNodes = new ArrayList();
			ResultSet rs;
            Sequence sequence;

			try{
				// The schema is matched by id only; the schema name is just passed on for each
				// Sequence's quoted statements.
				rs = jmDb.executeQuery("SELECT NAME, ID FROM \"" + dbName + "\".SYSDBA.SYSSEQUENCES" + " WHERE SCHID = " + schemaID);
				while(rs.next()){
					sequence = new Sequence(jmDb
                        , dbName
                        , dbID
                        , userID
                        , schemaName
                        , schemaID
                        , rs.getString(1)
                        , rs.getInt(2));
					
					sequence.setParent(this);
					subNodes.add(sequence);
				}

			}catch(SQLException se){
				// Discards partly read sequences before rethrowing, so the empty list triggers a
				// fresh query next time.
				subNodes.clear();
				throw se;
			}
			isExpanded = true;
		}
		return subNodes;
	}

	/**
	 * @return String
	 */
	public String toString(){
		return res.getString("message.sequence.text");
	}
}
