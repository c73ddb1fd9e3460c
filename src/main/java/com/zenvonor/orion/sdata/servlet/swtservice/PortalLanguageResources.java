/*
 * Maps each calendar month to the IDs of its short and long labels. The translated text is fetched
 * from LanguageResource under the UICONTENT_VERSION key.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.LanguageResource;

public final class PortalLanguageResources {

	public static final String UICONTENT_VERSION = "portal60a";

	/**
	 * Month numbers run from 0 for January to 11 for December.
	 */
	public static enum CalendarMonthContent {
		JAN("lblShortMonthJanuary", "lblLongMonthJanuary", 0),
		FEB("lblShortMonthFebruary", "lblLongMonthFebruary", 1),
		MAR("lblShortMonthMarch", "lblLongMonthMarch", 2),
		APR("lblShortMonthApril", "lblLongMonthApril", 3),
		MAY("lblShortMonthMay", "lblLongMonthMay", 4),
		JUNE("lblShortMonthJune", "lblLongMonthJune", 5),
		JULY("lblShortMonthJuly", "lblLongMonthJuly", 6),
		AUGUST("lblShortMonthAugust", "lblLongMonthAugust", 7),
		SEPT("lblShortMonthSeptember", "lblLongMonthSeptember", 8),
		OCT("lblShortMonthOctober", "lblLongMonthOctober", 9),
		NOV("lblShortMonthNovember", "lblLongMonthNovember", 10),
		DEC("lblShortMonthDecember", "lblLongMonthDecember", 11);

		private final String shortID;
		private final String longID;
		private final int month;

		private CalendarMonthContent(String shortID, String longID, int month) {
			this.shortID = shortID;
			this.longID = longID;
			this.month = month;
		}

		/**
		 * Returns the month as a boxed Integer, which the static lookups unbox to compare.
		 */
		public Integer getMonth() {
			return month;
		}

		/**
		 * A null or empty language throws before any lookup is made.
		 */
		public String getShortMonthValue(final String language) {
			if (null == language || language.isEmpty()) {
				throw new IllegalArgumentException(
						"You must specify a value for the language parameter.");
			}
			return getValue(language, shortID);
		}

		public String getLongMonthValue(final String language) {
			if (null == language || language.isEmpty()) {
				throw new IllegalArgumentException(
						"You must specify a value for the language parameter.");
			}
			return getValue(language, longID);
		}

		/**
		 * Every label lookup goes through this one call with the fixed UICONTENT_VERSION.
		 */
		private String getValue(String language, String id) {
			return LanguageResource.getInstance().getMessage(
					UICONTENT_VERSION, language, id);
		}

		/**
		 * Scans the twelve constants for a matching number. For example, 2 gives MAR's short
		 * label, while 12 or -1 match nothing and throw.
		 */
		public static String getShortMonth(String language, int monthId) {
			for (CalendarMonthContent monthContent : values()) {
				if (monthContent.getMonth().intValue() == monthId) {
					return monthContent.getShortMonthValue(language);
				}
			}
			throw new IllegalArgumentException("Invalid month : '" + monthId
					+ "'");
		}

		/**
		 * Same scan as getShortMonth, returning the long label instead.
		 */
		public static String getLongMonth(String language, int monthId) {
			for (CalendarMonthContent monthContent : values()) {
				if (monthContent.getMonth().intValue() == monthId) {
					return monthContent.getLongMonthValue(language);
				}
			}
			throw new IllegalArgumentException("Invalid month : '" + monthId
					+ "'");
		}

	};

}
