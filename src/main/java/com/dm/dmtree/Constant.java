/*
 * Holds tool codes and the shared resource bundle that tree nodes read their display text from.
 */
package com.dm.dmtree;

import java.util.ResourceBundle;

public class Constant{
	public final static int JISQL = 0;//JISQL_TOOL代码
	public final static int JMANAGER = 1;//JMANAGER_TOOL代码
	static public final ResourceBundle res = ResourceBundle.getBundle("resource/Resdmtree");
}
