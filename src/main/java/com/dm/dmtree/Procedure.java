/*
 * Represents one stored procedure as a leaf of the privilege tree and tracks the current user's or
 * role's privileges on it. Two backing vectors hold four-element rows [name, grantable, toggle,
 * origin]: gotVector for held privileges and availableVector for the rest. Origin is G for rows
 * loaded as granted and A for the others. getGotOjbPrivilege loads grants on its first call (a
 * failed load throws and is tried again on the next call) and
 * must run before getAvailableOjbPrivilege, which leaves out what is held; both return
 * three-element views for display. grantObjPrivilege, revokeObjPrivilege and changeObjPrivilege
 * move or edit rows, getSQL turns the differences into GRANT and REVOKE statements, and revert
 * restores the loaded state.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class Procedure extends TreeObject
{
	private String dbName;
    private String schemaName;
    private int dbID;
    private int userID;
    private int schemaID;
    public Procedure(JmDatabase jmDb,String dbName,int dbID,int userID,String schemaName,int schemaID,String name, int id)
    {
        super(jmDb, name, id);
        this.dbName=dbName;
        this.dbID=dbID;
        this.userID=userID;
        this.schemaName=schemaName;
        this.schemaID=schemaID;
        // The grantee id is captured at construction, while getGotOjbPrivilege reads userOrRoleID
        // afresh.
        grantedUserID=userOrRoleID;
        // Names are quoted once here for getSQL. For example, a schema named my"s becomes "my""s".
        quotedSchemaName = (new StringBuffer()).append("\"").append(escapeIdentifier(this.schemaName)).append("\"").toString();
        quotedName = (new StringBuffer()).append("\"").append(escapeIdentifier(this.name)).append("\"").toString();
    }

    // Doubles embedded double quotes so the name stays one quoted identifier
    private static String escapeIdentifier(String identifier)
    {
        return identifier == null ? null : identifier.replace("\"", "\"\"");
    }

    public int getNodeType(){
    	return TreeNodeType.PROCEDURE;
    }
    /**
     * There are no children: the list is always empty, and PrivilegeTree builds this node as a
     * leaf.
     */
    public ArrayList getSubNodes()
        throws SQLException
    {
        if(subNodes == null || subNodes.size() == 0 ){
        subNodes = new ArrayList();
        }
        return subNodes;
    }

    public Vector getAvailableOjbPrivilege()
    {
        boolean held = false;
        if(availableVector == null)
        {
            availableVector = new Vector();
            // For a negative grantee id nothing is left out: a copy of each allPrivileges row is
            // added, with element 1 set to N.
            if(grantedUserID < 0)
            {
                for(int j = 0; j < allPrivileges.length; j++)
                {
                    String row[] = allPrivileges[j].clone();
                    row[1] = "N";
                    availableOjbPrivilege.add(new String[] {row[0],"N","A"});
                    availableVector.add(row);
                }

            } else
            {
                for(int i = 0; i < allPrivileges.length; i++)
                {
                    String row[] = new String[4];
                    String priv = allPrivileges[i][0];
                    // held becomes true when the privilege already appears in the got view. Only
                    // missing privileges become available rows [priv, N, N, A].
                    held = false;
                    for(int j = 0; j < gotOjbPrivilege.size(); j++)
                    {
                        String v[] = (String[])gotOjbPrivilege.get(j);
                        if(priv.equals(v[0]))
                        {
                            held = true;
                            break;
                        }
                    }

                    if(!held)
                    {
                        row[0] = priv;
                        row[1] = "N";
                        row[2] = "N";
                        row[3] = "A";
                        availableOjbPrivilege.add(new String[] {priv,"N",row[3]});
                        availableVector.add(row);
                    }
                }

            }
        } else
        {
            // On later calls the view is rebuilt from the backing rows as [name, grantable,
            // origin].
            availableOjbPrivilege.removeAllElements();
            for(int i = 0; i < availableVector.size(); i++)
            {
                String row[] = (String[])availableVector.get(i);
                availableOjbPrivilege.add(new String[] {row[0],row[1],row[3]});
            }

        }
        return availableOjbPrivilege;
    }

    public Vector getGotOjbPrivilege()
    {
        int grantedUserID = userOrRoleID;
        if(gotVector != null)
        {
            // The view is rebuilt from the backing rows, and the grantable flag shown is inverted
            // when the toggle is Y. For example, {EXECUTE, N, Y, G} is shown as {EXECUTE, Y, G}.
            gotOjbPrivilege.removeAllElements();
            for(int i = 0; i < gotVector.size(); i++)
            {
                String row[] = (String[])gotVector.get(i);
                String s = row[1];
                if(row[2].equals("Y"))
                    s = s.equals("Y") ? "N" : "Y";
                gotOjbPrivilege.add(new String[] {row[0],s,row[3]});
            }

        } else
        {
            gotVector = new Vector();
            try
            {
                // Reads the PRIV code and GRANTABLE flag of each grant on this procedure to this
                // grantee.
                ResultSet rs = jmDb.executeQuery((new StringBuffer()).append("SELECT PRIV, GRANTABLE FROM SYSDBA.SYSPFGRANTS WHERE PFID = ").append(id).append(" AND URID = ").append(grantedUserID).toString());
                while(rs.next()) 
                {
                    String row[] = new String[4];
                    int priv = rs.getInt(1);
                    // Each numeric code is matched against element 1 of allPrivileges, so 8197
                    // gives EXECUTE. An unmatched code leaves the name null.
                    for(int i = 0; i < allPrivileges.length; i++)
                        if(String.valueOf(priv).equals(allPrivileges[i][1]))
                        {
                            row[0] = allPrivileges[i][0];
                            break;
                        }

                    row[1] = rs.getString(2);
                    row[2] = "N";
                    row[3] = "G";
                    gotOjbPrivilege.add(new String[] {row[0],row[1],row[3]});
                    gotVector.add(row);
                }
            }
            catch(SQLException ex)
            {
                // A failed load keeps no rows, so the next call queries again.
                gotVector = null;
                gotOjbPrivilege.removeAllElements();
                throw new RuntimeException(ex);
            }
        }
        return gotOjbPrivilege;
    }

    /**
     * Moves the first available row named priv to gotVector and returns its origin tag, or an
     * empty string when nothing matches. The views change only when the getters are called again.
     */
    public String grantObjPrivilege(String priv)
        throws Exception
    {
        String s = "";
        for(int i = 0; i < availableVector.size(); i++)
        {
            String row[] = (String[])availableVector.get(i);
            if(row[0].equals(priv))
            {
                availableVector.remove(i);
                gotVector.add(row);
                s = row[3];
                break;
            }
        }

        return s;
    }

    /**
     * Moves the first held row named priv back to availableVector; with no match, nothing changes.
     */
    public void revokeObjPrivilege(String priv)
        throws Exception
    {
        for(int i = 0; i < gotVector.size(); i++)
        {
            String row[] = (String[])gotVector.get(i);
            if(row[0].equals(priv))
            {
                gotVector.remove(i);
                availableVector.add(row);
                break;
            }
        }

    }

    /**
     * Flips the toggle of the held row named priv. Reinserting it at index i keeps the row's
     * position.
     */
    public void changeObjPrivilege(String priv)
        throws Exception
    {
        for(int i = 0; i < gotVector.size(); i++)
        {
            String row[] = (String[])gotVector.get(i);
            if(row[0].equals(priv))
            {
                gotVector.remove(i);
                row[2] = row[2].equals("Y") ? "N" : "Y";
                gotVector.add(i, row);
                break;
            }
        }

    }

    /**
     * Statements run in getSQL order. An exception stops the loop, and statements already run stay
     * applied.
     */
    public void executeSQL()
        throws SQLException
    {
        Vector sqls = getSQL();
        for(int i = 0; i < sqls.size(); i++)
        {
            String sql = (String)sqls.get(i);
            jmDb.execute(sql);
        }

    }

    public Vector getSQL()
    {
        String sql = null;
        // sqls is reused, so each call replaces the previous list.
        sqls.removeAllElements();
        String grantedUserName = userOrRoleName;
        for(int i = 0; i < availableVector.size(); i++)
        {
            String row[] = (String[])availableVector.get(i);
            // Rows loaded as granted that now sit in availableVector are revoked.
            if(row[3].equals("G"))
            {
                sql = (new StringBuffer()).append("REVOKE ").append(row[0]).append(" ON PROCEDURE ").append(quotedSchemaName).append(".").append(quotedName).append(" FROM ").append(grantedUserName).toString();
                sqls.add(sql);
            }
        }

        for(int i = 0; i < gotVector.size(); i++)
        {
            String row[] = (String[])gotVector.get(i);
            // Rows that came from the available side are granted, with GRANT OPTION when they are
            // not grantable and are toggled. For example, {EXECUTE, N, Y, A} gives GRANT EXECUTE
            // ON PROCEDURE "s"."p" TO u WITH GRANT OPTION.
            if(row[3].equals("A"))
            {
                if(row[1].equals("N") && row[2].equals("Y"))
                    sql = (new StringBuffer()).append("GRANT ").append(row[0]).append(" ON PROCEDURE ").append(quotedSchemaName).append(".").append(quotedName).append(" TO ").append(grantedUserName).append(" WITH GRANT OPTION").toString();
                else
                    sql = (new StringBuffer()).append("GRANT ").append(row[0]).append(" ON PROCEDURE ").append(quotedSchemaName).append(".").append(quotedName).append(" TO ").append(grantedUserName).toString();
                sqls.add(sql);
            }
            // A toggled row that was loaded as granted changes only its grant option: the option
            // is added when not grantable and revoked with CASCADE when grantable.
            if(row[3].equals("G") && row[2].equals("Y"))
            {
                if(row[1].equals("N"))
                    sql = (new StringBuffer()).append("GRANT ").append(row[0]).append(" ON PROCEDURE ").append(quotedSchemaName).append(".").append(quotedName).append(" TO ").append(grantedUserName).append(" WITH GRANT OPTION").toString();
                else
                    sql = (new StringBuffer()).append("REVOKE GRANT OPTION FOR ").append(row[0]).append(" ON PROCEDURE ").append(quotedSchemaName).append(".").append(quotedName).append(" FROM ").append(grantedUserName).append(" CASCADE").toString();
                sqls.add(sql);
            }
        }

        return sqls;
    }

    public void revert()
    {
        int size = gotVector.size();
        // Walks backwards so that removing row i does not shift rows not yet visited.
        for(int i = size - 1; i >= 0; i--)
        {
            String row[] = (String[])gotVector.get(i);
            // Rows from the available side go back there. The second loop moves only origin-G
            // rows, so these rows are not moved again.
            if(row[3].equals("A"))
            {
                gotVector.remove(i);
                row[2] = "N";
                availableVector.add(row);
            }
            if(row[2].equals("Y"))
            {
                row[2] = "N";
            }
        }

        // This pass returns origin-G rows to gotVector and clears every remaining toggle.
        size = availableVector.size();
        for(int i = size - 1; i >= 0; i--)
        {
            String row[] = (String[])availableVector.get(i);
            if(row[3].equals("G"))
            {
                availableVector.remove(i);
                row[2] = "N";
                gotVector.add(row);
            }
            if(row[2].equals("Y"))
            {
                row[2] = "N";
            }
        }

    }

    String quotedSchemaName;
    String quotedName;
    /**
     * Each row is [name, PRIV code as text, N, A], and the code is matched against
     * SYSPFGRANTS.PRIV.
     */
    String allPrivileges[][] = {
    	{
    			"EXECUTE", "8197", "N", "A"
    	}
    };

}
