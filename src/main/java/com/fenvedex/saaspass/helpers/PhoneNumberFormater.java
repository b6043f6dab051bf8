/*
 * Formats a typed phone number with libphonenumber's as-you-type formatter for the region of the
 * given calling code. It returns a PhoneNumber holding the calling code, the full formatted text
 * and that text without the prefix.
 */
package com.fenvedex.saaspass.helpers;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneNumberFormater {

	public static PhoneNumber formatAsYourType(String phoneNumber, int countryCallingCode, String prefix) {
		String formatedNumber = "";
		PhoneNumber phoneNumberObj = new PhoneNumber(countryCallingCode, phoneNumber, formatedNumber);
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String regionCode = phoneUtil.getRegionCodeForCountryCode(countryCallingCode);
		AsYouTypeFormatter formatter = phoneUtil.getAsYouTypeFormatter(regionCode);
		String formatted = "";
		// Each inputDigit call returns the whole number formatted so far, so only the last result
		// is kept.
		for (int i = 0; i < phoneNumber.length(); i++) {
			formatted = formatter.inputDigit(phoneNumber.charAt(i));
		}
		phoneNumberObj.setNumber(formatted);
		// For example, formatter output "+1 202-555-0123" with prefix "+1" becomes "202-555-0123".
		// The next replace handles a prefix with no trailing space.
		formatted = formatted.replace(prefix + " ", "");
		formatted = formatted.replace(prefix, "");
		try {
			// The parse result is discarded; a failure is only printed, and the formatted text is
			// kept.
			phoneUtil.parse(formatted, regionCode);
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		phoneNumberObj.setFormatedNumber(formatted);

		// "ZZ" is libphonenumber's unknown-region code, so in that case the raw input minus the
		// prefix is used instead.
		if (regionCode.equals("ZZ")) {
			phoneNumberObj.setFormatedNumber(phoneNumber.replace(prefix, ""));
		}
		phoneNumberObj.setPrefix(countryCallingCode);

		return phoneNumberObj;
	}
}
