/*
 * Compact service entry whose one-letter fields hold, per the first constructor, a 2FA support
 * flag in s, an update time in u, an id in i, a service name in n and a URL-required flag in r.
 * Entries come from explicit values, from a database row, or from a name alone for the "$" and "+
 * " header entries. The class is its own Comparator, ordering entries by n without regard to case.
 */
package com.fenvedex.saaspass.model.xmpp.nodes;

import android.database.Cursor;

import java.util.Comparator;

public class NewPublicService implements Comparator<NewPublicService> {


	private Boolean s;
	private Long i;
	private Long u;
	private String n;
	private Boolean r;

	public NewPublicService(Boolean support2fa, Long updateTime, Long id, String serviceName, Boolean urlRequired) {
		super();
		this.s = support2fa;
		this.u = updateTime;
		this.i = id;
		this.n = serviceName;
		this.r = urlRequired;
	}

	/**
	 * Reads the cursor's current row by column name; s and r are true only when their columns hold
	 * exactly 1.
	 */
	public NewPublicService(Cursor cursor) {

		this.s = cursor.getInt(cursor.getColumnIndex(
				"s_support2fa")) == 1;
		this.u = cursor.getLong(cursor.getColumnIndex(
				"u_update_time"));
		this.i = cursor.getLong(cursor.getColumnIndex(
				"i_id"));
		this.n = cursor.getString(cursor.getColumnIndex(
				"n_service_name"));
		this.r = cursor.getInt(cursor.getColumnIndex(
				"r_url_required")) == 1;
	}

	public NewPublicService() {
	}
	
	/**
	 * Creates the $ to separate from the recently used
	 * @param name String for naming
	 * @return NewPublicService object
	 */
	public static final NewPublicService createMostUsedService(String name) {
		return new NewPublicService("$" + name);
	}

	/**
	 * Creates the +  to separate from the recently used
	 * @param name String for naming
	 * @return NewPublicService object
	 */
	public static final NewPublicService createOtherService(String name) {
		return new NewPublicService("+ " + name);
	}

	/**
	 * Only n is set; s, i, u and r stay null, which is how the header entries from the two factory
	 * methods are built.
	 */
	public NewPublicService(String serviceName) {
		super();
		this.n = serviceName;
	}

	public Boolean getS() {
		return s;
	}

	public void setS(Boolean support2fa) {
		this.s = support2fa;
	}

	public Long getI() {
		return i;
	}

	public void setI(Long id) {
		this.i = id;
	}

	public Long getU() {
		return u;
	}

	public void setU(Long updateTime) {
		this.u = updateTime;
	}

	public String getN() {
		return n;
	}

	public void setN(String serviceName) {
		this.n = serviceName;
	}

	public Boolean getR() {
		return r;
	}

	public void setR(Boolean urlRequired) {
		this.r = urlRequired;
	}

	@Override
	public int compare(NewPublicService lhs, NewPublicService rhs) {
		// The instance itself is ignored, so any NewPublicService can act as the comparator; a
		// null n on either side throws NullPointerException. Because '$' sorts before '+' and both
		// sort before digits and letters, "$..." headers come before "+ ..." headers, which come
		// before names starting with a letter or digit.
		return lhs.getN().compareToIgnoreCase(rhs.getN());
	}
}
