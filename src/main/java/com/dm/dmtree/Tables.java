/*
 * Lists the tables of one schema as child tree nodes. On first expansion it queries the database's
 * SYSTABLES catalog by schema ID and wraps each row's name and ID in a Table node parented to this
 * one. The flag and the system-table switch together choose the type filter in the query. toString
 * gives a localized label that depends only on the system-table switch.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Tables extends TreeObjects{
    private ResourceBundle res = Constant.res;
    private String dbName;
    private String schemaName;
    private int dbID;
    private int userID;
    private int schemaID;
    private int flag;
    /**
     * Picks TYPE = 'S' over TYPE = 'U' when flag is 0 or 1, and picks the label in toString.
     */
    private boolean isSysTables = false;

    public Tables(JmDatabase jmDb, String dbName, int dbID, int userID, String schemaName, int schemaID, int flag, boolean isSystemTables){
        super(jmDb);
        this.dbName = dbName;
        this.dbID = dbID;
        this.userID = userID;
        this.schemaName = schemaName;
        this.schemaID = schemaID;
        this.flag = flag;
        isSysTables = isSystemTables;
    }

    public int getNodeType(){
        return TreeNodeType.TABLES;
    }

    public ArrayList getSubNodes() throws SQLException{
        // Queries only while no children are cached, so a schema with no matching tables re-runs
        // the query on every call.
        if (subNodes == null || subNodes.size() == 0) {
            subNodes = new ArrayList();
            try {
                String sql = new StringBuffer().append("SELECT NAME, ID FROM \"").append(dbName).append("\".SYSDBA.SYSTABLES").
						append(" WHERE ").append("SCHID").append(" = ").append(schemaID).toString();
				// Flag 1 adds only the type filter; a flag other than 0 or 1 adds no type filter
				// at all.
				if(flag == 1)
				{
					if(isSysTables){
                        sql = new StringBuffer().append(sql).append(" AND TYPE = 'S'").toString();
                    }
                    else {
                        sql = new StringBuffer().append(sql).append(" AND TYPE = 'U'").toString();
                    }
				}
                if (flag == 0) {
                    if(isSysTables){
                        sql = new StringBuffer().append(sql).append(" AND TYPE = 'S'").toString();
                    }
                    else {
                        sql = new StringBuffer().append(sql).append(" AND TYPE = 'U'").toString();
                    }
                    // Only flag 0 drops names ending in DMBLOB and sorts by name; other flags add
                    // no ORDER BY.
                    sql = new StringBuffer().append(sql)
						.append(" AND NAME NOT LIKE '%DMBLOB' ORDER BY NAME")
						.toString();
                }
                ResultSet rs = jmDb.executeQuery(sql);
                while (rs.next()) {
                    Table obj = new Table(jmDb, dbName, dbID, userID, schemaName, schemaID, rs.getString(1), rs.getInt(2));
                    obj.setParent(this);
                    subNodes.add(obj);
                }
            } catch (SQLException ex) {
                // Clearing on failure keeps a partial list from being cached, so the next call
                // retries; isExpanded stays unset.
                subNodes.clear();
                throw ex;
            }
			isExpanded = true;
        }
        return subNodes;
    }

	public String toString(){
		if(isSysTables)
		  return res.getString("message.systable.text");
		else
		  return res.getString("message.usertable.text");
	}
}
