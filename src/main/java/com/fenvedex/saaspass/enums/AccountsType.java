/*
 * Names each account kind with a display name and a numeric id, and turns a display name back into
 * its constant. getEnum and the three computer-login checks compare a string against constants'
 * current names with case-sensitive equals, and getEnum falls back to OTHER. Names and ids live in
 * mutable fields of the shared constants, so the setters change what every later lookup sees.
 */
package com.fenvedex.saaspass.enums;

public enum AccountsType {
	/**
	 * Ids are not contiguous: 22 and 26 to 42 are unused, OTHER is 0 and the last constant is
	 * 1843. No method here looks a constant up by id.
	 */
	GOOGLE_APPS("Google Apps", 1),
	CUSTOM("Custom", 2),
	OWA("OWA", 3),
	FREE_SERVICE("Free Service", 4),
	SAASPASS("SaasPass", 5),
	DROPBOX("Dropbox", 6),
	OFFICE365("Office365", 7),
	RADIUS("Radius", 8),
	COMPUTER_LOGIN("Computer Login", 9),
    VPN_CISCO("CiscoASA", 10),
    VPN_JUNIPER("JuniperSA", 11),
    SALESFORCE("Salesforce", 12),
    MAGENTO("Magento", 13),
    ZENDESK("Zendesk", 14),
    AMAZON("AWS", 15),
    THINFINITY("Thinfinity", 16),
    SPRINGCM("SpringCM", 17),
    CLARIZEN("Clarizen", 18),
    FRESHDESK("Freshdesk", 19),
    SHIFTPLANNING("Shiftplaning", 20),
    SAMANAGE("SAManage", 21),
    TS_PLUS("TSplus", 23),
    NON_DOMAIN_COMPUTER_LOGIN("Computer Protection without AD", 24),
    EPM("Enterprise Password Manager", 25),
    LINUX_SSH("LinuxSSH", 43),
    OTHER("Other", 0),
	COMPUTER_PROTECTION_WITH_AZURE("Computer Protection with Azure", 1843),;


	AccountsType(String string, int i) {
		id = i;
		name = string;
	}

	private int id;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes the id on the single shared constant, so every later getId call anywhere returns the
	 * new value.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Renaming a constant also changes getEnum and the computer-login checks, which read getName
	 * at call time; after renaming AMAZON, "AWS" maps to OTHER.
	 */
	public void setName(String name) {
		this.name = name;
	}

	private String name;

	/**
	 * Checks each name in turn with case-sensitive equals: "AWS" returns AMAZON, while "aws" or
	 * "Amazon" reach the end and return OTHER. A null name throws NullPointerException at the
	 * first comparison.
	 */
	public static AccountsType getEnum(String name) {
		if (name.equals(GOOGLE_APPS.getName())) {
			return AccountsType.GOOGLE_APPS;
		}
		if (name.equals(CUSTOM.getName())) {
			return AccountsType.CUSTOM;
		}
		if (name.equals(OWA.getName())) {
			return AccountsType.OWA;
		}
		if (name.equals(FREE_SERVICE.getName())) {
			return AccountsType.FREE_SERVICE;
		}
		if (name.equals(SAASPASS.getName())) {
			return AccountsType.SAASPASS;
		}
		if (name.equals(DROPBOX.getName())) {
			return AccountsType.DROPBOX;
		}
		if (name.equals(OFFICE365.getName())) {
			return AccountsType.OFFICE365;
		}
		if (name.equals(RADIUS.getName())) {
			return AccountsType.RADIUS;
		}
		if (name.equals(COMPUTER_LOGIN.getName())) {
			return AccountsType.COMPUTER_LOGIN;
		}
		if (name.equals(NON_DOMAIN_COMPUTER_LOGIN.getName())) {
			return AccountsType.NON_DOMAIN_COMPUTER_LOGIN;
		}
		if (name.equals(VPN_CISCO.getName())) {
			return AccountsType.VPN_CISCO;
		}
		if (name.equals(VPN_JUNIPER.getName())) {
			return AccountsType.VPN_JUNIPER;
		}
		if (name.equals(SALESFORCE.getName())) {
			return AccountsType.SALESFORCE;
		}
		if (name.equals(MAGENTO.getName())) {
			return AccountsType.MAGENTO;
		}
		if (name.equals(ZENDESK.getName())) {
			return AccountsType.ZENDESK;
		}
		if (name.equals(AMAZON.getName())) {
			return AccountsType.AMAZON;
		}
		if (name.equals(THINFINITY.getName())) {
			return AccountsType.THINFINITY;
		}
		if (name.equals(SPRINGCM.getName())) {
			return AccountsType.SPRINGCM;
		}
		if (name.equals(CLARIZEN.getName())) {
			return AccountsType.CLARIZEN;
		}
		if (name.equals(FRESHDESK.getName())) {
			return AccountsType.FRESHDESK;
		}
		if (name.equals(SHIFTPLANNING.getName())) {
			return AccountsType.SHIFTPLANNING;
		}
		if (name.equals(SAMANAGE.getName())) {
			return AccountsType.SAMANAGE;
		}
		if (name.equals(LINUX_SSH.getName())) {
			return AccountsType.LINUX_SSH;
		}
		if (name.equals(TS_PLUS.getName())) {
			return AccountsType.TS_PLUS;
		}
		if (name.equals(EPM.getName())) {
			return AccountsType.EPM;
		}

		if (name.equals(COMPUTER_PROTECTION_WITH_AZURE.getName())) {
			return AccountsType.COMPUTER_PROTECTION_WITH_AZURE;
		}

		return AccountsType.OTHER;
	}

	/**
	 * True for "Computer Login", "Computer Protection with Azure" and "Computer Protection without
	 * AD"; null throws NullPointerException.
	 */
	public static boolean isComputerLogin(String name) {
		return isDomainComputerLogin(name) || isNonDomainComputerLogin(name);
	}

	/**
	 * Azure-protected logins count as domain logins, along with COMPUTER_LOGIN.
	 */
	public static boolean isDomainComputerLogin(String name) {
		return name.equals(AccountsType.COMPUTER_LOGIN.getName()) || name.equals(AccountsType.COMPUTER_PROTECTION_WITH_AZURE.getName());
	}

	public static boolean isNonDomainComputerLogin(String name) {
		return name.equals(AccountsType.NON_DOMAIN_COMPUTER_LOGIN.getName());
	}
}
