/*
 * Static helpers for the ICS date formats and for tagging organisation names with the "__ICS__"
 * prefix, so that tagged names can later be recognised and stripped.
 */
package com.dorrovel.bestpractice.ics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class IcsHelper {
	
	public static final String ICS_DEVELOPER_PAYLOAD_PREFIX = "__ICS__";

	/**
	 * No time zone is set, so ICS timestamps are parsed in the device's default zone.
	 */
	private static final SimpleDateFormat icsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Expiry dates are shown day first, then month, then the four-digit year.
	 */
	private static final SimpleDateFormat expiryDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	
	public static String formatExpireDate(Date date){
		return expiryDateFormat.format(date);
	}
	
	public static Date parseIcsDate(String icsDate) throws ParseException {
		return icsDateFormat.parse(icsDate);
	}
	
	public static String prefixIcsOrgName(String icsOrgName) {
		return ICS_DEVELOPER_PAYLOAD_PREFIX + icsOrgName;
	}
	
	public static boolean isIcsOrgName(String icsOrgName) {
		// A null name counts as untagged and returns false.
		return icsOrgName != null && icsOrgName.startsWith(ICS_DEVELOPER_PAYLOAD_PREFIX);
	}
	
	/**
	 * Assumes the prefix is present. An untagged name loses its first seven characters, and a name
	 * shorter than seven characters throws.
	 */
	public static String unPrefixIcsOrgName(String icsOrgName) {
		return icsOrgName.substring(ICS_DEVELOPER_PAYLOAD_PREFIX.length());
	}
}
