/*
 * Plain bean for a person's name, ID card number and mobile number; setters store values as given,
 * with no checks.
 */
package com.belrevik.entity;

public class User {

	private String personName;
	private String userIdcardNumP;
	private String userMobile;

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getUserIdcardNumP() {
		return userIdcardNumP;
	}

	public void setUserIdcardNumP(String userIdcardNumP) {
		this.userIdcardNumP = userIdcardNumP;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
}
