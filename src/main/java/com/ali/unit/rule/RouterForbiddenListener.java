package com.ali.unit.rule;

/**
 * 禁止用户规则变更监听器
 */
public interface RouterForbiddenListener {
	/**
	 * Receives each new forbidden rule text. Registered through Router.registerForbiddenListener.
	 */
	public void onChanged(String forbiddenRule);
}
