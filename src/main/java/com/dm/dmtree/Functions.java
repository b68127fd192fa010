/*
 * Lists the functions of one schema as child nodes of a folder in the privilege tree. getSubNodes
 * queries the database's SYSPROCS table for the schema and keeps only rows whose ID lies in a
 * fixed range that depends on flag. Each kept row becomes a Procedure whose parent is this node.
 * The result is cached in subNodes and isExpanded is set, so later expansions reuse the list.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class Functions extends TreeObjects
{

    private ResourceBundle res=Constant.res;
    private String dbName;
    private String schemaName;
    private int dbID;
    private int userID;
    private int schemaID;
    private int flag;
    public Functions(JmDatabase jmDb,String dbName,int dbID,int userID,String schemaName,int schemaID,int flag)
    {
        super(jmDb);
        this.dbName=dbName;
        this.dbID=dbID;
        this.userID=userID;
        this.schemaName=schemaName;
        this.schemaID=schemaID;
        this.flag=flag;
    }

    public int getNodeType()
    {
        return TreeNodeType.PROCEDURES;
    }

    public ArrayList getSubNodes()
        throws SQLException
    {
        // The query runs again whenever the cached list is empty, so a schema with no matching
        // rows is queried on every call.
        if(subNodes == null || subNodes.size() == 0)
        {
            subNodes = new ArrayList();
            try
            {
                ResultSet rs;
                // dbName is escaped and then wrapped in double quotes, so a name such as a"b is
                // written as "a""b".
                for(rs = jmDb.executeQuery((new StringBuffer()).append("SELECT NAME,ID FROM \"")
                    .append(escapeIdentifier(dbName)).append("\".SYSDBA.SYSPROCS").append(" WHERE SCHID = ").append(schemaID).toString()); rs.next();)
                {
                    // flag 1 uses a higher lower bound than flag 0 with the same upper bound. Any
                    // other flag value adds no rows.
                    if(flag == 1)
                    {
                        if(100664296 <= rs.getInt(2) && rs.getInt(2) <= 117440511)
                        {
                            Procedure obj = new Procedure(jmDb,dbName, dbID, userID, schemaName, schemaID, rs.getString(1), rs.getInt(2));
                            obj.setParent(this);
                            subNodes.add(obj);
                        }
                    } else
                    if(flag == 0 && 100663296 <= rs.getInt(2) && rs.getInt(2) <= 117440511)
                    {
                        Procedure obj = new Procedure(jmDb,dbName, dbID, userID, schemaName, schemaID, rs.getString(1), rs.getInt(2));
                        obj.setParent(this);
                        subNodes.add(obj);
                    }
                }

            }
            catch(SQLException ex)
            {
                // A failed query keeps no rows and leaves the node to be loaded again.
                subNodes.clear();
                throw ex;
            }
            isExpanded = true;
        }
        return subNodes;
    }

    // Doubles embedded double quotes so the name stays one quoted identifier
    private static String escapeIdentifier(String name)
    {
        // For example, a"b becomes a""b, and null passes through as null.
        return name == null ? null : name.replace("\"", "\"\"");
    }

    public String toString()
    {
        return res.getString("message.function.text");
    }
}
