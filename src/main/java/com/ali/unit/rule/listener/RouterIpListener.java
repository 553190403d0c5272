package com.ali.unit.rule.listener;

import java.util.List;
import java.util.Map;

/**
 * 路由IP列表监听器
 */
public interface RouterIpListener {
	/**
	 * Receives trade's unit to IP prefixes when the route rule's IPs change.
	 */
	public void onChanged(Map<String, List<String>> unitIps);
}
