/*
 * Base for named, numbered tree nodes that can carry object privileges. The privilege and SQL
 * methods are do-nothing defaults that View overrides, and toString shows the name.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.SQLException;
import java.util.Vector;

public abstract class TreeObject extends SimpleObject{
	protected String name;
	protected int id;
	protected Vector availableOjbPrivilege = new Vector();
	protected Vector gotOjbPrivilege = new Vector();
	protected boolean needSQL = false;
	/**
	 * Working privilege rows, null until a subclass loads them; the public vectors above hold
	 * display copies.
	 */
	protected Vector gotVector = null;
	protected Vector availableVector = null;
	protected Vector sqls = new Vector();
	/**
	 * View fills this from userOrRoleID in its constructor.
	 */
	protected int grantedUserID;
	public TreeObject(JmDatabase jmDb, String name, int id) {
	  super(jmDb);
	  this.name = name;
	  this.id = id;
	}

	public String toString(){
	  return name;
	}

	public int getObjectID(){
	  return id;
	}

	public Vector getAvailableOjbPrivilege() {
	  return availableOjbPrivilege;
	}

	public Vector getGotOjbPrivilege() {
	  return gotOjbPrivilege;
	}

	public void setNeedSQL(boolean need){
	  needSQL=need;
	}
	public boolean getNeedSQL(){
	  return needSQL;
	}

	public String grantObjPrivilege(String priv) throws Exception {
	  return "";
	}

	public void revokeObjPrivilege(String priv) throws Exception  {

	}
	public void changeObjPrivilege(String priv) throws Exception{

	}
	public void executeSQL() throws SQLException{

	}
	public Vector getSQL(){
	  return sqls;
	}
	public void revert(){

	}


}
