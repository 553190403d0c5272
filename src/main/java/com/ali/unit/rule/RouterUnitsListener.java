package com.ali.unit.rule;

import java.util.Set;

/**
 * 单元列表变更监听器
 */
public interface RouterUnitsListener {
	/**
	 * BEGIN: the unit set changed while the forbidden rule is in force. END: that rule was cleared.
	 */
	enum STATUS {
		BEGIN, END
	}

	public void onChanged(Set<String> units, STATUS status);
}
