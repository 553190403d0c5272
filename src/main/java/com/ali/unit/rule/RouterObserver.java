package com.ali.unit.rule;

import java.util.List;
import java.util.Map;

/**
 * Router.registerObserver ignores its argument, so Router never calls this.
 */
@Deprecated
public interface RouterObserver {
	/**
	 * 当IP路由规则改变时，由客户端回调通知订阅者
	 * @deprecated
	 * @param map 当前网段的IP规则Map
	 * @return true：更新过程成功，false：更新过程失败
	 */
	public boolean onUnitIPRuleChanged(Map<String, List<String>> map);
}
