/*
 * Represents one table column as a tree node and manages column-level object privileges for the
 * grantee in userOrRoleID. Each privilege is a four-string row: name, grantable flag, pending
 * toggle and origin. The field availableVector holds rows not held and gotVector holds rows held;
 * the grant, revoke and change calls move or flip these rows in memory only. getSQL compares each
 * row with its origin to build GRANT and REVOKE statements, executeSQL runs them, and revert
 * undoes the pending edits. The setters store type details that toString prints.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class Column extends TreeObject {
	private String dbName;
	private String schemaName;
	private String tableName;
	private String columnName;

	private int dbID;
	private int userID;
	private int schemaID;
	private int tableID;
	private int columnID;
	
	/**
	 * Template rows: privilege name, numeric code matched against PRIV values from the grants
	 * table, grantable flag, and origin "A".
	 */
	String[][] allPrivileges;
	
	String quotedDbName;
	String quotedSchemaName;
	String quotedTableName;
	String quotedColumnName;
	
	public final int DICT_MIN_USER_TABLE_ID = 1000;
	public final int DICT_MIN_SYS_VIEW_ID = 0x01000000;
	
	public Column(JmDatabase jmDb,String dbName,int dbID,int userID,String schemaName,
		int schemaID,String tableName,int tableID,
		String columnName,int columnID) {
		super(jmDb,columnName,columnID);
		this.dbName = dbName;
		this.dbID = dbID;
		this.userID = userID;
		this.schemaName = schemaName;
		this.schemaID = schemaID;
		this.tableName = tableName;
		this.tableID = tableID;
		this.columnName = columnName;
		this.columnID = columnID;
		// Copies the grantee ID once; getAvailableOjbPrivilege tests this copy, while
		// getGotOjbPrivilege reads userOrRoleID afresh on each load.
		this.grantedUserID = userOrRoleID;
		// IDs below DICT_MIN_SYS_VIEW_ID get all four template rows; the else branch gives three.
		if(tableID < DICT_MIN_SYS_VIEW_ID){
			String[][] privileges = {
				{"SELECT","8192","N","A"},
				{"INSERT","8193","N","A"},
				{"UPDATE","8195","N","A"},
				{"REFERENCES","8196","N","A"}
			};
			allPrivileges = privileges;				
		}
		else{
			// system views have no REFERENCES privilege
			String[][] privileges = {
				{"SELECT","8192","N","A"},
				{"INSERT","8193","N","A"},
				{"UPDATE","8195","N","A"}
			};
			allPrivileges = privileges;							
		}
		// Wraps each name in double quotes so getSQL can splice it in as a delimited identifier,
		// e.g. schema S and table T give "S"."T".
		quotedDbName = new StringBuffer().append("\"").append(this.dbName).append("\"").toString();
		quotedSchemaName = new StringBuffer().append("\"").append(this.schemaName).append("\"").toString();
		quotedTableName = new StringBuffer().append("\"").append(this.tableName).append("\"").toString();
		quotedColumnName = new StringBuffer().append("\"").append(this.name).append("\"").toString();
	}
	
	public int getNodeType(){
		return TreeNodeType.COLUMN;
	}
	
	public ArrayList getSubNodes()throws SQLException {
		if (subNodes == null || subNodes.size() == 0) {
			subNodes = new ArrayList();
		}
		return subNodes;
	}
	
	/**
	 * On the first call, builds the not-yet-held list. For a negative grantee ID every template
	 * row is offered; otherwise any row whose name already appears in gotOjbPrivilege is skipped,
	 * so getGotOjbPrivilege must run first. Later calls only rebuild the three-field view (name,
	 * grantable, origin) from availableVector, so pending moves stay visible.
	 */
	public Vector getAvailableOjbPrivilege(){ //available = allPrivileges - gotVector
		boolean held = false;
		if(availableVector == null){
			availableVector = new Vector();
			if(grantedUserID<0){
				for(int j=0;j<allPrivileges.length;j++){
					// Clones the row so that setting the grantable flag leaves the shared template
					// row unchanged.
					String[] row =allPrivileges[j].clone();
					row[1] = "N";
					availableOjbPrivilege.add(new String[]{row[0],"N","A"});
					availableVector.add(row);
				}
			}
			else{//addGrantee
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
	
	/**
	 * Once gotVector is loaded, rebuilds the view from it instead of querying. The shown grantable
	 * flag is inverted while the pending toggle is set: grantable "N" with toggle "Y" is shown as
	 * "Y".
	 */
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
			// Reads the grantee at call time, shadowing the field set in the constructor.
			int grantedUserID = userOrRoleID;
			gotVector = new Vector();
			try{				
				ResultSet rs = jmDb.executeQuery(new StringBuffer().
					append("SELECT PRIV, GRANTABLE FROM SYSDBA.SYSCOLGRANTS WHERE TVID = ").append(tableID).
					append(" AND COLID = ").append(id).
					append(" AND URID = ").append(grantedUserID).toString());
				// Each grant row gets origin "G" and no pending toggle. The privilege name comes
				// from matching the numeric code to the template; row[0] stays null if no code
				// matches.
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
					gotOjbPrivilege.add(new String[]{row[0], row[1], row[3]});
					gotVector.add(row);
				}
			}
			catch(SQLException e){
				// Resets to null so the next call queries again instead of showing a partial list;
				// the error is wrapped because the method declares no checked exception.
				gotVector = null;
				gotOjbPrivilege.removeAllElements();
				throw new RuntimeException(e);
			}
		}
		return gotOjbPrivilege;
	}

	/**
	 * Moves the named row from available to held and returns its origin, or an empty string when
	 * the name is not found. Both vectors must already be loaded by the two getters.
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
	
	/**
	 * Inverse of grantObjPrivilege; the row keeps its origin and toggle, so getSQL can tell
	 * whether it was held in the database.
	 */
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
	 * Flips the pending grant-option toggle; removing the row and re-inserting it at the same
	 * index keeps the list order.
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
	
	/**
	 * Runs the statements in the order getSQL builds them, so revokes of removed privileges come
	 * before grants.
	 */
	public void executeSQL()throws SQLException{
		Vector sqls = getSQL();
		for(int i = 0; i<sqls.size(); i++){
			String sql = (String)sqls.get(i);
			jmDb.execute(sql);
		}
		
	}
	
		
	/**
	 * Origin "G" rows now in availableVector were held and are revoked. Origin "A" rows in
	 * gotVector are granted, with grant option when toggled. Held "G" rows with the toggle set
	 * either gain the option (grantable "N") or lose it with CASCADE (grantable "Y"). SELECT puts
	 * the column after the table, e.g. GRANT SELECT ON "S"."T"("C") TO U; other privileges put it
	 * after the privilege name, e.g. GRANT INSERT("C") ON "S"."T" TO U.
	 */
	public Vector getSQL() {
		sqls.removeAllElements();
		String grantedUserName = userOrRoleName;
		for(int i=0; i<availableVector.size(); i++){
			String[] row=(String[])availableVector.get(i);
			if(row[3].equals("G")){
				String sql;
				if(row[0].equals("SELECT")){
					sql=new StringBuffer().append("REVOKE ").append(row[0]).append(" ON ").
						append(quotedSchemaName).append(".").append(quotedTableName)
						.append("(").append(quotedColumnName).append(") FROM ").append(grantedUserName).toString();
				}
				else{
					sql=new StringBuffer().append("REVOKE ").append(row[0])
						.append("(").append(quotedColumnName).append(") ON ").
						append(quotedSchemaName).append(".").append(quotedTableName)
						.append(" FROM ").append(grantedUserName).toString();
				}
				sqls.add(sql);
			}
		}
		for(int i=0; i<gotVector.size(); i++){
			String[] row=(String[])gotVector.get(i);
			if(row[3].equals("A")){ //新增授权
				String sql;
				// Added rows carry grantable "N" from their template, so the toggle alone decides
				// whether WITH GRANT OPTION is added.
				if(row[1].equals("N") && row[2].equals("Y")){
					if(row[0].equals("SELECT")){
						sql=new StringBuffer().append("GRANT ").append(row[0]).append(" ON ").
							append(quotedSchemaName).append(".").append(quotedTableName)
							.append("(").append(quotedColumnName).append(") TO ").append(grantedUserName)
							.append(" WITH GRANT OPTION").toString();
					}
					else{
						sql=new StringBuffer().append("GRANT ").append(row[0])
							.append("(").append(quotedColumnName).append(") ON ").
							append(quotedSchemaName).append(".").append(quotedTableName)
							.append(" TO ").append(grantedUserName)
							.append(" WITH GRANT OPTION").toString();
					}
				}
				else{
					if(row[0].equals("SELECT")){
						sql=new StringBuffer().append("GRANT ").append(row[0]).append(" ON ").
							append(quotedSchemaName).append(".").append(quotedTableName)
							.append("(").append(quotedColumnName).append(") TO ").append(grantedUserName).toString();
					}
					else{
						sql=new StringBuffer().append("GRANT ").append(row[0])
							.append("(").append(quotedColumnName).append(") ON ").
							append(quotedSchemaName).append(".").append(quotedTableName)
							.append(" TO ").append(grantedUserName).toString();
					}
				}
				sqls.add(sql);
			}
			if(row[3].equals("G") && row[2].equals("Y")){ //修改授权
				String sql;
				if(row[1].equals("N")){
					if(row[0].equals("SELECT")){
						sql=new StringBuffer().append("GRANT ").append(row[0]).append(" ON ").
							append(quotedSchemaName).append(".").append(quotedTableName)
							.append("(").append(quotedColumnName).append(") TO ").append(grantedUserName)
							.append(" WITH GRANT OPTION").toString();
					}
					else{
						sql=new StringBuffer().append("GRANT ").append(row[0])
							.append("(").append(quotedColumnName).append(") ON ").
							append(quotedSchemaName).append(".").append(quotedTableName)
							.append(" TO ").append(grantedUserName)
							.append(" WITH GRANT OPTION").toString();
					}
				}
				else{
					if(row[0].equals("SELECT")){
						sql=new StringBuffer().append("REVOKE GRANT OPTION FOR ")
							.append(row[0]).append(" ON ").
							append(quotedSchemaName).append(".").append(quotedTableName)
							.append("(").append(quotedColumnName).append(") FROM ")
							.append(grantedUserName).append(" CASCADE").toString();
					}
					else{
						sql=new StringBuffer().append("REVOKE GRANT OPTION FOR ")
							.append(row[0]).append("(").append(quotedColumnName).append(") ON ").
							append(quotedSchemaName).append(".").append(quotedTableName).append(" FROM ")
							.append(grantedUserName).append(" CASCADE").toString();
					}
				}
				sqls.add(sql);
			}
		}
		return sqls;
	}
	
	/**
	 * Walks each list from the end so that removing by index does not skip the next row. Added
	 * rows return to available, removed granted rows return to held, and every toggle is cleared.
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
	
	/**
	 * Formats name, type, size, nullability and default. For example, C1 of type DEC with length
	 * 10, scale 2, nullable and default 0 gives C1(DEC(10,2),null,0); with scale 0 the scale part
	 * is omitted, giving e.g. C1(INT(4),not null).
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(5);
		sb.append(name).append('(').append(type).append('(');
		sb.append(String.valueOf(length));
		if (scale != 0) {
			sb.append(',').append(String.valueOf(scale)).append(')');
		}
		else {
			sb.append(')');
		}
		if (nullable) {
			sb.append(",null");
		}
		else {
			sb.append(",not null");
		}
		if (defVal != null) {
			sb.append(',').append(defVal);
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Column attributes, filled by the parent Columns node from the catalog query; defVal stays
	 * null when there is no default.
	 */
	private String defVal = null;
	private int length;
	private boolean nullable;
	private int scale = 0;
	private String type;

	public final String getDefVal() {
		return this.defVal;
	}

	public final void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	public final int getLength() {
		return this.length;
	}

	public final void setLength(int length) {
		this.length = length;
	}

	public final boolean isNullable() {
		return this.nullable;
	}

	public final void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public final int getScale() {
		return scale;
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}
	public final String getName(){
		return name;
	}
}
