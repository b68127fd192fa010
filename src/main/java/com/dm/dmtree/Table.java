/*
 * Represents a table node whose single child is a Columns node, with an editable view of the
 * DELETE, SELECT, INSERT, UPDATE and REFERENCES privileges of the current user or role. Rows in
 * the inherited availableVector (not held) and gotVector (held) are name, grant-option value,
 * toggle flag and state, G for held in the database and A for not. Loaders read SYSTVGRANTS and
 * build display lists, grant, revoke and change edit rows, getSQL derives statements from the
 * differences, executeSQL runs them and revert restores the loaded state.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class Table extends TreeObject{
	private String dbName, schemaName, tableName;
	private int dbID, userID, schemaID, tableID;

		/**
		 * 构造方法
		 * @param jmDb JmDatabase
		 * @param dbName
		 * @param dbID
		 * @param userID
		 * @param schemaName
		 * @param schemaID
		 * @param tableName
		 * @param tableID
		 */
	public Table(JmDatabase jmDb,
		String dbName,
		int dbID,
		int userID,
		String schemaName,
		int schemaID,
		String tableName,
		int tableID){

		super(jmDb, tableName, tableID);
		this.dbName = dbName;
		this.dbID = dbID;
		this.userID = userID;
		this.schemaName = schemaName;
		this.schemaID = schemaID;
		this.tableName = tableName;
		this.tableID = tableID;

			// Captures the shared static user or role id at construction; getAvailableOjbPrivilege
			// uses this copy.
			grantedUserID = userOrRoleID;

		quotedSchemaName = "\"" + this.schemaName + "\"";
		quotedTableName = "\"" + this.tableName + "\"";
	}

	/**
	 * @return int
	 */
	public int getNodeType() {
		return TreeNodeType.TABLE;
	}

	/**
	 * @return ArrayList
	 * @throws SQLException
	 */
	public ArrayList getSubNodes() throws SQLException{
		// A non-empty list is returned as is; only a new or cleared list gets a fresh Columns
		// child.
		if(subNodes == null || subNodes.size() == 0){
			subNodes = new ArrayList();

				//增加columns节点
				Columns columns;
				columns = new Columns(jmDb,
					dbName,
					dbID,
					userID,
					schemaName,
					schemaID,
					tableName,
					tableID,
					TreeNodeType.TABLE);
				columns.setParent(this);
				subNodes.add(columns);

			isExpanded = true;
		}
		return subNodes;
	}

	String quotedSchemaName, quotedTableName;
	/**
	 * Columns are name, catalog code matched against the PRIV column, default grant-option value
	 * and state A.
	 */
	String [][] allPrivileges = {{"DELETE",     "8194", "N", "A"}
						, {"SELECT",     "8192", "N", "A"}
						, {"INSERT",     "8193", "N", "A"}
						, {"UPDATE",     "8195", "N", "A"} 
						, {"REFERENCES", "8196", "N", "A"}};

	/**
	 * @param 无
	 * @return Vector
	 */
	public Vector getAvailableOjbPrivilege(){

		boolean held = false;

		if(availableVector == null){
			availableVector = new Vector();

			if(grantedUserID < 0){
				for(int j=0; j<allPrivileges.length; j++){
					String [] row = allPrivileges[j].clone();
					row[1] = "N";

					availableOjbPrivilege.add(new String [] {row[0], "N", "A"});
					availableVector.add(row);
				}
			}else{

				for(int i=0; i<allPrivileges.length; i++){
					String [] row = new String [4];

					String priv = allPrivileges[i][0];
					//循环，判断当前的priv是否已经在其他地方存在
					held = false;
					// Held privileges come from gotOjbPrivilege, so getGotOjbPrivilege must be
					// called first; otherwise all five are listed as available.
					for(int j=0; j<gotOjbPrivilege.size(); j++){
						String [] v = (String[])gotOjbPrivilege.get(j);
						if(priv.equals(v[0])){
							held = true;
							break;
						}
					}

					if(!held){
						row[0] = priv;
						row[1] = "N"; row[2] = "N"; row[3] = "A";
						availableOjbPrivilege.add(new String [] {priv, "N", row[3]});
						availableVector.add(row);
					}
				}
			}
		}else{
			// Later calls rebuild the three-column display from availableVector, picking up grants
			// and revokes made since.
			availableOjbPrivilege.removeAllElements();

			for(int i=0; i<availableVector.size(); i++){
				String [] row = (String [])availableVector.get(i);
				availableOjbPrivilege.add(new String [] {row[0], row[1], row[3]});
			}
		}
		return availableOjbPrivilege;
	}

	/**
	 * @param 无
	 * @return Vector
	 */
	public Vector getGotOjbPrivilege(){

      // The local reads the current static id, which can differ from the copy taken in the
      // constructor.
      int grantedUserID = userOrRoleID;

		if(gotVector != null){
			gotOjbPrivilege.removeAllElements();

			for(int i=0; i<gotVector.size(); i++){
				String []row = (String [])gotVector.get(i);

				String s = row[1];
				// Display value for an edited row: stored Y with toggle Y shows N, stored N with
				// toggle Y shows Y.
				if(row[2].equals("Y")){
					s = s.equals("Y") ? "N" : "Y";
				}

				gotOjbPrivilege.add(new String [] {row[0], s, row[3]});
			}
		}else{
			gotVector = new Vector();

			try{
				ResultSet rs = jmDb.executeQuery("SELECT PRIV, GRANTABLE FROM SYSDBA.SYSTVGRANTS WHERE TVID = " + id + " AND URID = " + grantedUserID);
				while(rs.next()){

					String [] row = new String [4];
					int priv = rs.getInt(1);

					for(int i=0; i<allPrivileges.length; i++){
						if(String.valueOf(priv).equals(allPrivileges[i][1])){
							row[0] = allPrivileges[i][0];
							break;
						}
					}

					// GRANTABLE becomes the stored grant-option value; the toggle starts at N and
					// state G marks the row as held.
					row[1] = rs.getString(2);

					row[2] = "N";
					row[3] = "G";

					gotOjbPrivilege.add(new String [] {row[0], row[1], row[3]});
					gotVector.add(row);
				}
			}catch(SQLException se){
				gotVector = null;
				gotOjbPrivilege.removeAllElements();
				throw new RuntimeException(se);
			}
	}
		return gotOjbPrivilege;
	}


		/**
		* 刷新availableVector，gotVector两个变量
		* @param 	priv  	权限名字
		* @return 			原来对应于此权限名字的状态,G已有授与A需要授与
		* @throws Exception
		*/
	public String grantObjPrivilege(String priv) throws Exception{
		// Returns the moved row's state: A for a fresh grant, G for undoing a pending revoke,
		// empty when no row has that name. Both vectors must be loaded first.
		String s = "";
		for(int i=0; i<availableVector.size(); i++){
			String []row = (String [])availableVector.get(i);
			if(row[0].equals(priv)){
				availableVector.remove(i);
				gotVector.add(row);
					 s = row[3];
				break;
			}
		}
		return s;
	}

	/**
		 *
		 * @param priv String
		 * @throws Exception
		 */
		public void revokeObjPrivilege(String priv) throws Exception{
		for(int i=0; i<gotVector.size(); i++){
			String []row = (String [])gotVector.get(i);
			if(row[0].equals(priv)){
				// Rows keep their state when moved, which is how getSQL tells a revoked held
				// privilege from one never held.
				gotVector.remove(i);
				availableVector.add(row);
				break;
			}
		}
	}

	/**
	 * 刷新变量gotVector
	 * @param priv String //权限名字
	 * @throws Exception
	 */
	public void changeObjPrivilege(String priv) throws Exception{
		for(int i=0; i<gotVector.size(); i++){
			String []row = (String [])gotVector.get(i);
			if(row[0].equals(priv)){
				// Reinserting at the same index keeps the display order while the toggle flips.
				gotVector.remove(i);

				row[2] = row[2].equals("Y") ? "N" : "Y";

				gotVector.add(i, row);
				break;
			}
		}
	}

	public void executeSQL() throws SQLException{
		getSQL();

		String sql = "";
		// Runs the statements in order; a failure stops the loop and leaves earlier statements
		// already executed.
		for(int i=0; i<sqls.size(); i++){
			sql = (String)sqls.get(i);
			jmDb.execute(sql);
		}

	}

	/**
	 * @return Vector
	 */
	public Vector getSQL(){

		sqls.removeAllElements();
		String sql;

		String grantedUserName = userOrRoleName;
		//可以有
		for(int i=0; i<availableVector.size(); i++){
			String [] row = (String [])availableVector.get(i);
			// A held row now in the available list means the privilege was revoked in the editor.
			if(row[3].equals("G")){
				sql = "REVOKE " + row[0] + " ON TABLE " + quotedSchemaName + "." + quotedTableName + " FROM \"" + grantedUserName + "\"";
				sqls.add(sql);
			}
		}

      //将要有
		for(int i=0; i<gotVector.size(); i++){
			String [] row = (String [])gotVector.get(i);
			//添加的
			if(row[3].equals("A")){
				// Example: a new SELECT row with value N toggled to Y yields GRANT SELECT ... WITH
				// GRANT OPTION; untoggled it yields a plain GRANT.
				if(row[1].equals("N") && row[2].equals("Y")){
					sql = "GRANT " + row[0] + " ON TABLE " + quotedSchemaName + "." + quotedTableName + " TO \"" + grantedUserName + "\" WITH GRANT OPTION";
				}else{
					sql = "GRANT " + row[0] + " ON TABLE " + quotedSchemaName + "." + quotedTableName + " TO \"" + grantedUserName + "\"";
				}
				sqls.add(sql);
			}

			//已经存在的
			if(row[3].equals("G")){
				//WGO选项发生了变化
				if(row[2].equals("Y")){
					// Only toggled held rows emit anything: value N adds the grant option, value Y
					// revokes it with CASCADE.
					if(row[1].equals("N")){
						sql = "GRANT " + row[0] + " ON TABLE " + quotedSchemaName + "." + quotedTableName + " TO \"" + grantedUserName + "\" WITH GRANT OPTION";
					}else{
						sql = "REVOKE GRANT OPTION FOR " + row[0] + " ON TABLE " + quotedSchemaName + "." + quotedTableName + " FROM \"" + grantedUserName + "\" CASCADE";
					}

					sqls.add(sql);
				}
			}
		}
		return sqls;
	}

	/**
	 * @param 无
	 * @return 无
	 */
	public void revert(){
		String []row;

		int size = gotVector.size();
		// Backward loops let rows be removed without skipping the next one; moved rows are
		// appended to the other list with their toggles cleared.
		for(int i=size-1; i>=0; i--){
			row = (String [])gotVector.get(i);
			if(row[3].equals("A")){
				gotVector.remove(i);
				row[2] = "N";
				availableVector.add(row);
			}

			if(row[2].equals("Y")){
				row[2] ="N";
			}
		}

		size = availableVector.size();
		for(int i=size-1; i>=0; i--){
			row = (String [])availableVector.get(i);
			if(row[3].equals("G")){
				availableVector.remove(i);

				row[2] = "N";
				gotVector.add(row);
			}

			if(row[2].equals("Y")){
				row[2] ="N";
			}
		}

	}
}
