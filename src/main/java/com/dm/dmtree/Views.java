/*
 * Lists the views of one schema as child tree nodes. On first expansion it queries SYSVIEWS by
 * schema ID and wraps each row's name and ID in a View node parented to this one; toString gives a
 * localized label.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Views extends TreeObjects {
    private ResourceBundle res = Constant.res;
    private String dbName;
    private String schemaName;
    private int dbID;
    private int userID;
    private int schemaID;
    private int flag;

    public Views(JmDatabase jmDb, String dbName, int dbID, int userID, String schemaName, int schemaID, int flag) {
        super(jmDb);
        this.dbName = dbName;
        this.dbID = dbID;
        this.userID = userID;
        this.schemaName = schemaName;
        this.schemaID = schemaID;
        this.flag = flag;
    }

    public int getNodeType() {
        return TreeNodeType.VIEWS;
    }

    public ArrayList getSubNodes() throws SQLException {
        // Queries only while no children are cached, so a schema with no views re-runs the query
        // on every call.
        if (subNodes == null || subNodes.size() == 0) {
            subNodes = new ArrayList();
            try {
                // Only NAME and ID are read from the five selected columns.
                String sql = new StringBuffer().append("SELECT NAME, ID, TYPE, CHECK_OPT,UPDATABLE FROM \"").append(dbName).append("\".SYSDBA.SYSVIEWS").
						append(" WHERE ").append("SCHID").append(" = ").append(schemaID).toString();
                // Flag 1 limits the list to TYPE = 'U'; any other value lists every type, with no
                // ORDER BY.
                if (flag == 1) {
                    sql = new StringBuffer().append(sql).append(" AND TYPE = 'U'").toString();
                }
                ResultSet rs = jmDb.executeQuery(sql);
                while (rs.next()) {
                    View obj = new View(jmDb, dbName, dbID, userID, schemaName, schemaID, rs.getString(1), rs.getInt(2));
                    obj.setParent(this);
                    subNodes.add(obj);
                }
            } catch (SQLException ex) {
                // Clearing on failure keeps a partial list from being cached; the next call
                // retries.
                subNodes.clear();
                throw ex;
            }
            isExpanded = true;
        }
        return subNodes;
    }

	public String toString(){
		return res.getString("message.view.text");
	}
}
