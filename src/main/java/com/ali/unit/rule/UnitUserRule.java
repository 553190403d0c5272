/*
 * Deprecated value holder for one unit's user rule, in one of two forms: a map keyed by user id,
 * or the three ints mod, min and max. Each constructor fills only its own form, leaving the other
 * null or zero. Only the map can be replaced afterwards, and toString prints both forms.
 */
package com.ali.unit.rule;

import java.util.Map;

@Deprecated
public class UnitUserRule {
	private String unitName;
	private Map<Long, String> userIds;
	private int mod;
	private int min;
	private int max;
	
	
	public UnitUserRule(String unitName, Map<Long, String> userIds) {
		this.unitName = unitName;
		this.userIds = userIds;
	}
	
	
	public UnitUserRule(String unitName, int mod, int min, int max){
		this.unitName = unitName;
		this.mod = mod;
		this.min = min;
		this.max = max;
	}
	
	
	public String getUnitName() {
		return unitName;
	}

	public Map<Long, String> getUserIds() {
		return userIds;
	}


	public void setUserIds(Map<Long, String> userIds) {
		this.userIds = userIds;
	}


	public int getMod() {
		return mod;
	}
	public int getMin() {
		return min;
	}
	public int getMax() {
		return max;
	}


	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("UnitUserRule");
		sb.append("{unitName='").append(unitName).append('\'');
		sb.append(", userIds=").append(userIds);
		sb.append(", mod=").append(mod);
		sb.append(", min=").append(min);
		sb.append(", max=").append(max);
		sb.append('}');
		return sb.toString();
	}
}
