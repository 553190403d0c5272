/*
 * Callback interface with a single hook that takes no arguments and returns nothing.
 */
package com.ali.unit.rule.bean.core;

public interface ProcessCallBack {
	
	public void doProcess();
}
