/*
 * Base for every tree node: holds the database handle, parent link and a lazily filled child list,
 * and keeps the user or role whose privileges are edited in static fields shared by all nodes.
 * getChildren and getSubNodes2 call the subclass getSubNodes guarded by needRefresh, and refresh
 * clears the list so the next call reloads it.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class SimpleObject{

	protected ArrayList subNodes = null;
	protected JmDatabase jmDb;
	protected boolean isExpanded = false;
  protected static int userOrRoleID  = 0;
  protected static String userOrRoleName = "";

	protected boolean needRefresh = true;


  private SimpleObject parent;

	public SimpleObject(JmDatabase jmDb) {
		this.jmDb = jmDb;
	}

	public JmDatabase getJmDatabase() {
		return jmDb;
	}

	public void setJmDatabase(JmDatabase jmDb){
		this.jmDb = jmDb;
	}


	/**
	 * @param 无
	 * @return String
	 */
	public abstract String toString();

	/**
	 * @return ArrayList
	 * @throws SQLException
	 */
	public abstract ArrayList getSubNodes() throws SQLException;

	/**
	 * @param 无
	 * @return int
	 */
	public abstract int getNodeType();

	public boolean isExpanded(){
		return isExpanded;
	}

	/**
   * @param name  用户名字
   */
  public static void setUserName(String name){
    userOrRoleName = name;
  }

  /**
   * @param id    用户或角色ID  	
   * @param name  用户或角色名字
   */
  public static void setUserOrRole(int id, String name){
		userOrRoleID   = id;
		userOrRoleName = name;
	}

  public void setParent(SimpleObject parent) {
    this.parent = parent;
  }

  public SimpleObject getParent() {
    return parent;
  }

  /**
   * The list is cleared rather than dropped; subclasses rebuild only a null or empty list.
   */
  public void refresh() {
    isExpanded = false;
    if (subNodes != null) {
      subNodes.clear();
			needRefresh = true;
    }
  }

	public ArrayList getSubNodes2(){
		if(needRefresh){
			try{
				needRefresh = false;
				subNodes = getSubNodes();
			}catch(Exception ex){
				// On failure the list is emptied and needRefresh stays true, so the next call
				// retries.
				if(subNodes == null){
					subNodes = new ArrayList();
				}
				subNodes.clear();
				needRefresh = true;
			}
		}
		return subNodes;
	}

	public final ArrayList getChildren(){
		// isExpanded is set before loading; on failure it is reset and null is returned, so
		// callers must handle null.
		if(!isExpanded){
			isExpanded = true;
			try{
				if(needRefresh){
					needRefresh = false;
					subNodes = getSubNodes();
				}
			}catch(Exception ex){
				if(subNodes == null){
					subNodes = new ArrayList();
				}
				subNodes.clear();
				isExpanded = false;

				return null;
			}
		}
			return subNodes;
	}



}
