// Stand-in for Vungle's AdConfig: the settings of one ad play.
package com.vungle.publisher;

public class AdConfig {

	boolean incentivized;
	String incentivizedUserId;

	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}

	public void setIncentivizedUserId(String incentivizedUserId) {
		this.incentivizedUserId = incentivizedUserId;
	}
}
