/*
 * Represents one view as a tree node whose single child is its column list, and edits the current
 * user or role's four view privileges. The first getGotOjbPrivilege call reads current grants from
 * SYSTVGRANTS, and the first getAvailableOjbPrivilege call lists the rest, so the grant getter
 * should run first. Grant, revoke and change move or flag rows between the working vectors without
 * touching the database. getSQL turns the differences into GRANT and REVOKE statements, executeSQL
 * runs them, and revert undoes pending edits.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class View extends TreeObject{
  private String dbName;
  private String schemaName;
  String quotedSchemaName;
  String quotedName;
  private int dbID;
  private int userID;
  private int schemaID;

  /**
   * Each row holds a name, a code matched as a string against SYSTVGRANTS.PRIV, and two flags.
   * Working rows use index 1 for grantable, 2 for a pending grant-option toggle ("Y"/"N"), and 3
   * for where the row started ("A" available, "G" granted).
   */
  String[][] allPrivileges={
	{"DELETE","8194","N","A"},
	{"SELECT","8192","N","A"},
	{"INSERT","8193","N","A"},
	{"UPDATE","8195","N","A"}
  };
  public View(JmDatabase jmDb, String dbName, int dbID, int userID, String schemaName, int schemaID, String name, int id) {
	super(jmDb, name, id);
	this.dbName = dbName;
	this.dbID = dbID;
	this.userID = userID;
	this.schemaName = schemaName;
	this.schemaID = schemaID;
	// Captured once here; getGotOjbPrivilege reads userOrRoleID afresh, but the negative-ID check
	// in getAvailableOjbPrivilege uses this copy.
	grantedUserID = userOrRoleID;
	quotedSchemaName = new StringBuffer().append("\"").append(this.schemaName).append("\"").toString();
	quotedName = new StringBuffer().append("\"").append(this.name).append("\"").toString();
  }

  public int getNodeType(){
	return TreeNodeType.VIEW;
  }

  public ArrayList getSubNodes() throws SQLException{
	if (subNodes == null || subNodes.size() == 0) {
	  subNodes = new ArrayList();
	  subNodes.add(new Columns(jmDb, dbName, dbID, userID, schemaName, schemaID, name, id,TreeNodeType.VIEW));
	  isExpanded = true;
	}

	return subNodes;
  }

  public Vector getAvailableOjbPrivilege() {
	boolean held=false;
	if(availableVector==null){
	  availableVector = new Vector();
	  // A negative ID lists all four privileges as available; the clone's code is overwritten, so
	  // {"DELETE","8194","N","A"} becomes {"DELETE","N","N","A"}.
	  if(grantedUserID <0){
		for(int j =0; j<allPrivileges.length; j++){
		  String[] row=allPrivileges[j].clone();
		  row[1]="N";
		  availableOjbPrivilege.add(
		  new String[]{row[0],"N","A"});
		  availableVector.add(row);
		}
	  }else{
	  for(int i=0;i<allPrivileges.length;i++){
		String [] row=new String[4];
		String priv=allPrivileges[i][0];
		held=false;
		// Matches by name against the display grants, so if gotOjbPrivilege is still empty every
		// privilege counts as available.
		for (int j=0;j<gotOjbPrivilege.size();j++){
		String[] v=(String[])gotOjbPrivilege.get(j);
		 if(priv.equals(v[0])){
		   held=true;
		   break;
		 }
	   }
	   if (!held){
		 row[0]=priv;
		 row[1]="N";
		 row[2]="N";
		   row[3]="A";
		 availableOjbPrivilege.add(
		 new String[]{priv,"N",row[3]});
		 availableVector.add(row);
	   }
	 }
	 }
  } else{
	availableOjbPrivilege.removeAllElements();
	for(int i=0;i<availableVector.size();i++){
	  String[] row=(String[])availableVector.get(i);
	  availableOjbPrivilege.add(
		new String[] {row[0],row[1],row[3]});
	}
  }
	return availableOjbPrivilege;
  }

  public Vector getGotOjbPrivilege() {
	int grantedUserID = userOrRoleID;
	if(gotVector==null){
	  gotVector= new Vector();
	try{
	  ResultSet rs = jmDb.executeQuery(new StringBuffer().
	  append("SELECT PRIV, GRANTABLE FROM SYSDBA.")
	  .append("SYSTVGRANTS WHERE TVID = ").append(id)
	  .append(" AND URID = ").append(grantedUserID)
	  .toString());
			while (rs.next()) {
			  String[] row = new String[4];
			  int priv = rs.getInt(1);
			  for(int i=0;i<allPrivileges.length;i++){
				if(String.valueOf(priv).equals(allPrivileges[i][1])){
				  row[0]=allPrivileges[i][0];
				  break;
				}
			  }
			  row[1] = rs.getString(2);
			  row[2] = "N";
			  row[3] = "G";
			  gotOjbPrivilege.add(new String[] {row[0],row[1],row[3]});
			  gotVector.add(row);
	  }
	}catch(SQLException ex){
	  gotVector = null;
	  gotOjbPrivilege.removeAllElements();
	  throw new RuntimeException(ex);
	}
	}else {
	  gotOjbPrivilege.removeAllElements();
	  for(int i =0; i<gotVector.size();i++){
		String[] row = (String[])gotVector.get(i);
		String s=row[1];
		// Shows grantable as it will be after a pending toggle, so "N" with toggle "Y" displays
		// "Y".
		if(row[2].equals("Y")){
		  s=s.equals("Y")?"N":"Y";
		}
		gotOjbPrivilege.add(
		  new String[] {row[0],s,row[3]});
	  }
	}
	return gotOjbPrivilege;
  }

  /**
   * Moves the first row with this name into the granted set and returns its origin flag, or "" if
   * none matches. Both working vectors must already be loaded, or this throws
   * NullPointerException.
   */
  public String grantObjPrivilege(String priv) throws Exception{
	String s="";
	for(int i=0;i<availableVector.size();i++){
	  String [] row=(String[])availableVector.get(i);
	  if(row[0].equals(priv)){
		availableVector.remove(i);
		gotVector.add(row);
		s=row[3];
		break;
	  }
	}
	return s;
  }


  public void revokeObjPrivilege(String priv) throws Exception {
	for(int i=0;i<gotVector.size();i++){
	  String[] row=(String[])gotVector.get(i);
	  if(row[0].equals(priv)){
		gotVector.remove(i);
		availableVector.add(row);
		break;
	  }

	}
  }

  public void changeObjPrivilege(String priv) throws Exception {
	for(int i=0;i<gotVector.size();i++){
	  String[] row=(String[])gotVector.get(i);
	  if(row[0].equals(priv)){
		gotVector.remove(i);
		// Flips the pending toggle; reinserting at index i keeps the row's position.
		row[2]= row[2].equals("Y")?"N":"Y";
		gotVector.add(i,row);
		break;
	  }
	}
  }

  public void executeSQL() throws SQLException{
	Vector sqls=getSQL();
	// Statements run in list order; a failing one stops the rest after earlier ones have taken
	// effect.
	for(int i=0;i<sqls.size();i++){
	  String sql=(String)sqls.get(i);
	  jmDb.execute(sql);
	}
  }

  public Vector getSQL(){

	sqls.removeAllElements();
	String grantedUserName=userOrRoleName;
	for(int i=0;i<availableVector.size();i++){
	  String[] row=(String[])availableVector.get(i);
	  // A row that started granted but now sits in the available set becomes a REVOKE.
	  if(row[3].equals("G")){
		String sql = new StringBuffer()
			.append("REVOKE ").append(row[0])
			.append(" ON VIEW ").append(quotedSchemaName)
			.append(".").append(quotedName)
			.append(" FROM ").append(grantedUserName)
			.toString();
		sqls.add(sql);
	  }
	}

	for(int i=0;i<gotVector.size();i++){
	  String[] row=(String[])gotVector.get(i);
	  if(row[3].equals("A")){
		String sql;
		// Rows that started available always have grantable "N", so a toggle here asks for WITH
		// GRANT OPTION.
		if(row[1].equals("N")&&row[2].equals("Y")){
		  sql=new StringBuffer()
			  .append("GRANT ").append(row[0])
			  .append(" ON VIEW ").append(quotedSchemaName)
			  .append(".").append(quotedName)
			  .append(" TO ").append(grantedUserName)
			  .append(" WITH GRANT OPTION")
			  .toString();
		}else{
		  sql=new StringBuffer()
			  .append("GRANT ").append(row[0])
			  .append(" ON VIEW ").append(quotedSchemaName)
			  .append(".").append(quotedName)
			  .append(" TO ").append(grantedUserName)
			  .toString();
		 }
		sqls.add(sql);
	  }
	  if(row[3].equals("G")&&row[2].equals("Y")){
		String sql;
		// For a row granted from the start, the stored grantable flag picks the direction. For
		// example, SELECT held with grantable "Y" yields REVOKE GRANT OPTION FOR SELECT ON VIEW
		// "S"."V" FROM the grantee CASCADE.
		if(row[1].equals("N")){
		  sql=new StringBuffer()
			  .append("GRANT ").append(row[0])
			  .append(" ON VIEW ").append(quotedSchemaName)
			  .append(".").append(quotedName)
			  .append(" TO ").append(grantedUserName)
			  .append(" WITH GRANT OPTION")
			  .toString();
		 }else{
		   sql=new StringBuffer()
			  .append("REVOKE GRANT OPTION FOR ").append(row[0])
			  .append(" ON VIEW ").append(quotedSchemaName)
			  .append(".").append(quotedName)
			  .append(" FROM ").append(grantedUserName)
			  .append(" CASCADE")
			  .toString();
		 }
		 sqls.add(sql);
	  }
	}
	return sqls;
  }

  public void revert(){
	int size=gotVector.size();
	// Walks backwards so removing index i does not skip the next row; rows that started available
	// return to the available set with toggles cleared.
	for(int i =size-1; i>=0;i--){
	  String[] row=(String[])gotVector.get(i);
	  if(row[3].equals("A")){
		gotVector.remove(i);
		row[2]="N";
		availableVector.add(row);
	  }
	  if(row[2].equals("Y")){
		row[2]="N";
	  }
	}

	size=availableVector.size();
	// Rows that started granted return to the granted set; rows just moved here carry "A" and
	// stay.
	for(int i=size-1;i>=0;i--){
	  String[] row = (String[])availableVector.get(i);
	  if(row[3].equals("G")){
		availableVector.remove(i);
		row[2]="N";
		gotVector.add(row);
	  }
	  if(row[2].equals("Y")){
		row[2]="N";
	  }
	}
  }
}
