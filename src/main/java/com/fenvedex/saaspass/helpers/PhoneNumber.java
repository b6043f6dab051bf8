/*
 * Holds one phone number as a calling-code prefix, a number string and a display-formatted string.
 * The getFormatedNumber overload that takes a String sets formatedNumber instead of returning it.
 */
package com.fenvedex.saaspass.helpers;

public class PhoneNumber {
	private Integer prefix;
	private String formatedNumber;
	private String number;

	public PhoneNumber(Integer prefix, String number, String formatedNumber) {
		this.prefix = prefix;
		this.formatedNumber = formatedNumber;
		this.number = number;
	}

	public Integer getPrefix() {
		return prefix;
	}

	public void setPrefix(Integer prefix) {
		this.prefix = prefix;
	}

	public String getFormatedNumber() {
		return formatedNumber;
	}

	public void setFormatedNumber(String formatedNumber) {
		this.formatedNumber = formatedNumber;
	}

	public void getFormatedNumber(String replace) {
		formatedNumber = replace;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
