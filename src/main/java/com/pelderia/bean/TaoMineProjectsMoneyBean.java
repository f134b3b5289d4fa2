/*
 * Holds one money option as an id and a display title, both strings.
 */
package com.pelderia.bean;

public class TaoMineProjectsMoneyBean {
	private String moneyID;
	private String moneyTitle;

	public String getMoneyID() {
		return moneyID;
	}

	public void setMoneyID(String moneyID) {
		this.moneyID = moneyID;
	}

	public String getMoneyTitle() {
		return moneyTitle;
	}

	public void setMoneyTitle(String moneyTitle) {
		this.moneyTitle = moneyTitle;
	}
}
