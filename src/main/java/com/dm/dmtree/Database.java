/*
 * Represents one database as a tree node whose only child is a Schemas node, and manages
 * database-level SELECT, INSERT and UPDATE privileges for the grantee. It uses the same
 * four-string row model as Column, with rows split between availableVector and gotVector. The
 * getters load and display the lists, and the grant, revoke and change calls edit them in memory.
 * getSQL turns the edits into GRANT and REVOKE statements on DATABASE with the quoted name,
 * executeSQL runs them, and revert discards them.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class Database extends TreeObject {
	/**
	 * Template rows: name, numeric code matched against PRIV from the grants table, grantable flag
	 * and origin "A".
	 */
	String[][] allPrivileges = { //Object Privilege
		{"SELECT","8192","N","A"},
		{"INSERT","8193","N","A"},
		{"UPDATE","8195","N","A"}
	};
	private int flag;
	String quotedName;
	public Database(JmDatabase jmDb, String name, int id, int flag) {
		super(jmDb,name,id);
		// Copied once at construction; getAvailableOjbPrivilege tests this copy, and the grants
		// query also reads it.
		grantedUserID = userOrRoleID;
		this.flag=flag;
		quotedName = new StringBuffer().append("\"").append(this.name).append("\"").toString();
	}

	/**
	 * Builds the single Schemas child lazily; isExpanded is set only when the child is created.
	 */
	public ArrayList getSubNodes() throws SQLException {
		if(subNodes ==null || subNodes.size()==0){
			subNodes = new ArrayList();
			Schemas obj= new Schemas(jmDb,name,id,flag);
			obj.setParent(this);
			subNodes.add(obj);
			isExpanded = true;
		}
		return subNodes;
	}

	public int getNodeType() {
		return TreeNodeType.DATABASE;
	}

	/**
	 * When the grantee ID is negative, offers every template row; otherwise offers only rows
	 * absent from gotOjbPrivilege, so getGotOjbPrivilege must already have loaded that list. Later
	 * calls rebuild the view from availableVector.
	 */
	public Vector getAvailableOjbPrivilege(){ //available = allPrivileges - gotVector
		boolean held = false;
		if(availableVector == null){
			availableVector = new Vector();
			if(grantedUserID<0){
				for(int j=0;j<allPrivileges.length;j++){
					String[] row =allPrivileges[j].clone();
					row[1] = "N";
					availableOjbPrivilege.add(new String[]{row[0],"N","A"});
					availableVector.add(row);
				}
			}
			else{
				for(int i=0;i<allPrivileges.length;i++){
					String[] row =new String[4];
					String priv = allPrivileges[i][0];
					held = false;
					for(int j=0;j<gotOjbPrivilege.size();j++){
						String[] v =(String[])gotOjbPrivilege.get(j);
						if(priv.equals(v[0])){
							held = true;
							break;
						}
					}
					if(!held){
						row[0] = priv;
						row[1] = "N";
						row[2] = "N";
						row[3] = "A";
						availableOjbPrivilege.add(new String[]{priv,"N","A"});
						availableVector.add(row);
					}
				}
			}
		}
		else{
			availableOjbPrivilege.removeAllElements();
			for(int i=0;i<availableVector.size();i++){
				String[] row =(String[])availableVector.get(i);
				availableOjbPrivilege.add(new String[]{row[0],row[1],row[3]});
			}
		}
		return availableOjbPrivilege;
	}

	public Vector getGotOjbPrivilege(){ //获取目前的对象权限
		if(gotVector != null){
			gotOjbPrivilege.removeAllElements();
			for(int i=0; i<gotVector.size(); i++){
				String[] row = (String[])gotVector.get(i);
				String s = row[1];
				if(row[2].equals("Y")){
					s = s.equals("Y") ? "N":"Y";
				}
				gotOjbPrivilege.add(
					new String[]{row[0], s, row[3] });
			}
		}
		else{
			gotVector = new Vector();
			try{				
				// Reads grants for the fixed TVID and the grantee copied in the constructor; each
				// row gets origin "G" with no pending toggle.
				ResultSet rs = jmDb.executeQuery(new StringBuffer().
					append("SELECT PRIV, GRANTABLE FROM SYSDBA.SYSTVGRANTS WHERE TVID = 999").
					append(" AND URID = ").
					append(grantedUserID).toString());
				while (rs.next()) {
					String[] row = new String[4];
					int priv = rs.getInt(1);
					for(int i=0;i<allPrivileges.length;i++){
						if(String.valueOf(priv).equals(allPrivileges[i][1])){
							row[0] = allPrivileges[i][0];
							break;
						}
					}
					row[1] = rs.getString(2);
					row[2] = "N";
					row[3] = "G";
					gotOjbPrivilege.add(new String[]{row[0], row[1], "G"});
					gotVector.add(row);
				}
			}
			catch(SQLException e){
				// Setting null forces a fresh query next time; the error is wrapped because the
				// method declares no checked exception.
				gotVector = null;
				gotOjbPrivilege.removeAllElements();
				throw new RuntimeException(e);
			}
		}
		return gotOjbPrivilege;
	}

	/**
	 * Returns the moved row's origin, or an empty string when the name is not in the available
	 * list.
	 */
	public String grantObjPrivilege(String priv)throws Exception{
		String s = "";
		for(int i=0; i<availableVector.size(); i++){
			String[] row=(String[])availableVector.get(i);
			if(row[0].equals(priv)){
				availableVector.remove(i);
				gotVector.add(row);
				s = row[3];
				break;
			}
		}
		return s;
	}

	public void revokeObjPrivilege(String priv)throws Exception{
		for(int i=0; i<gotVector.size(); i++){
			String[] row=(String[])gotVector.get(i);
		 	if(row[0].equals(priv)){
		 		gotVector.remove(i);
				availableVector.add(row);
				break;
			}
		}
	}

	/**
	 * Re-inserting the row at the same index keeps the display order while the toggle flips.
	 */
	public void changeObjPrivilege(String priv)throws Exception{
		for(int i=0; i<gotVector.size(); i++){
			String[] row=(String[])gotVector.get(i);
		 	if(row[0].equals(priv)){
		 		gotVector.remove(i);
		 		row[2] = row[2].equals("Y")? "N" : "Y";
				gotVector.add(i,row);
				break;
			}
		}
	}

	public void executeSQL()throws SQLException{
		Vector sqls = getSQL();
		for(int i = 0; i<sqls.size(); i++){
			String sql = (String)sqls.get(i);
			jmDb.execute(sql);
		}
		
	}

	/**
	 * Examples for INSERT on database D and grantee U. A removed granted row gives REVOKE INSERT
	 * ON DATABASE "D" FROM U. An added, toggled row gives GRANT INSERT ON DATABASE "D" TO U WITH
	 * GRANT OPTION. A granted, grantable row with the toggle set gives REVOKE GRANT OPTION FOR
	 * INSERT ON DATABASE "D" FROM U CASCADE.
	 */
	public Vector getSQL() {
		sqls.removeAllElements();
		String grantedUserName = userOrRoleName;
		for(int i=0; i<availableVector.size(); i++){
			String[] row=(String[])availableVector.get(i);
			if(row[3].equals("G")){
				String sql=new StringBuffer().append("REVOKE ").append(row[0]).
					append(" ON DATABASE ").
					append(quotedName).
					append(" FROM ").
					append(grantedUserName).toString();
				sqls.add(sql);
			}
		}
		for(int i=0; i<gotVector.size(); i++){
			String[] row=(String[])gotVector.get(i);
			if(row[3].equals("A")){ //新增授权
				String sql;
				if(row[1].equals("N") && row[2].equals("Y")){
					sql=new StringBuffer().append("GRANT ").append(row[0]).append(" ON ").
							append("DATABASE ").append(quotedName).
							append(" TO ").append(grantedUserName).
							append(" WITH GRANT OPTION").toString();
				}
				else{
					sql=new StringBuffer().append("GRANT ").append(row[0]).
						append(" ON ").append("DATABASE ").append(quotedName).
						append(" TO ").append(grantedUserName).toString();
				}
				sqls.add(sql);
			}
			if(row[3].equals("G") && row[2].equals("Y")){ //修改授权
				String sql;
				if(row[1].equals("N")){
						sql=new StringBuffer().append("GRANT ").append(row[0]).append(" ON ").
							append("DATABASE ").append(quotedName).
							append(" TO ").append(grantedUserName).
							append(" WITH GRANT OPTION").toString();
				}
				else{
					sql=new StringBuffer().append("REVOKE GRANT OPTION FOR ")
						.append(row[0])
						.append(" ON ").append("DATABASE ").append(quotedName)
						.append(" FROM ").append(grantedUserName).append(" CASCADE").toString();
				}
				sqls.add(sql);
			}
		}
		return sqls;
	}

	/**
	 * Iterates backwards so removal by index is safe. Added rows move back to available, removed
	 * granted rows move back to held, and every toggle is cleared.
	 */
	public void revert(){
		int size = gotVector.size();		
		for(int i=size-1;i>=0;i--){
			String[] row = (String[])gotVector.get(i);
			if(row[3].equals("A")){
	 			gotVector.remove(i);
				row[2] = "N";
				availableVector.add(row);
			}
			if(row[2].equals("Y")){
				row[2] = "N";
			}
		}
		
		size = availableVector.size();
		for(int i=size-1; i>=0; i--){
			String[] row = (String[])availableVector.get(i);
			if(row[3].equals("G")){
	 			availableVector.remove(i);
				row[2] = "N";
				gotVector.add(row);
			}
			if(row[2].equals("Y")){
				row[2] = "N";
			}
		}
	}
}
