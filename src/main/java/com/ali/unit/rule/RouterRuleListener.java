/*
 * Callback that receives the new unit rule string when routing rules change.
 */
package com.ali.unit.rule;

/**
 * 路由规则变更监听器
 */
public interface RouterRuleListener {
	public void onChanged(String unitRuleStr);
}
