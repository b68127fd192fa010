/*
 * Lists the databases the session can open as Database child nodes: all of them when currentDB is
 * empty, otherwise only the one named by currentDB. It reads names and IDs from the system catalog
 * and keeps those whose user table can be queried. The resulting nodes are reused while the list
 * is non-empty.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class Databases extends TreeObjects {
	private ResourceBundle res = Constant.res; 
	private String currentDB;
	private int flag;
	
	public Databases(JmDatabase jmDb,String currentDB,int flag){
		super(jmDb);
		this.currentDB=currentDB;
		this.flag = flag;
	}
	
	public String toString(){
		return res.getString("message.database.text");
	}
	
	public ArrayList getSubNodes()throws SQLException {
		if (subNodes == null || subNodes.size() == 0) {
			subNodes = new ArrayList();
			List resultList =new ArrayList();
			try{
				ResultSet rs = jmDb.executeQuery("SELECT * FROM SYSTEM.SYSDBA.SYSDATABASES");
				while(rs.next()){
					// currentDB must be non-null; when it names a database, the scan stops at the
					// first match.
					if(currentDB.equals("")){
						resultList.add(new Object[]{rs.getString(1),new Integer(rs.getInt(2))});
					}
					else
						if(currentDB.equals(rs.getString(1))){
							resultList.add(new Object[]{rs.getString(1),new Integer(rs.getInt(2))});
							break;
						}
				}
			}
			catch(SQLException sqle){
				sqle.printStackTrace();
				throw sqle;
			}		
			// 找出可访问的数据库		
			List temp = new ArrayList();
			for(int i=0;i<resultList.size();i++){
				String dbName = String.valueOf(((Object[])resultList.get(i))[0]);
				try{
						// A database whose SYSUSERS query fails is silently left out; with
						// databases A and B where B fails, only A becomes a node.
						jmDb.executeQuery(new StringBuffer().append("SELECT * FROM ").append(dbName).append(".SYSDBA.SYSUSERS").toString());
						temp.add(resultList.get(i));
				}
				catch(SQLException e){
				}
			}
			
			// Name and ID come from the first two catalog columns, stored as an Object pair in the
			// first loop.
			for(int i=0;i<temp.size();i++){
				String dbName = String.valueOf(((Object[])temp.get(i))[0]);
				int dbId = ((Integer)((Object[])temp.get(i))[1]).intValue();
				if(currentDB.equals("")){
					Database obj= new Database(jmDb,dbName,dbId,flag);
					obj.setParent(this);
					subNodes.add(obj);
				}
				else
					if(currentDB.equals(dbName)){
					Database obj= new Database(jmDb,dbName,dbId,flag);
					obj.setParent(this);
					subNodes.add(obj);
					break;
					}
			}
			isExpanded = true;
		}
		return subNodes;
	}

	public int getNodeType() {
		return TreeNodeType.DATABASES;
	}
}
