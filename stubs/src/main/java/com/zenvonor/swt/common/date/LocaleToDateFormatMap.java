// Stand-in for the outside library class com.zenvonor.swt.common.date.LocaleToDateFormatMap (not available to this build).
package com.zenvonor.swt.common.date;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date format of a locale, as a SimpleDateFormat pattern with a four-digit year. Keys are a
 * lower-case language ("en") or language and country joined by a dash ("en-us").
 */
public final class LocaleToDateFormatMap {

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    private static final Map<String, String> FORMATS = new HashMap<String, String>();

    static {
        // language alone: the form most used where the language is spoken
        FORMATS.put("en", "MM/dd/yyyy");
        FORMATS.put("fr", "dd/MM/yyyy");
        FORMATS.put("es", "dd/MM/yyyy");
        FORMATS.put("de", "dd.MM.yyyy");
        FORMATS.put("it", "dd/MM/yyyy");
        FORMATS.put("pt", "dd/MM/yyyy");
        FORMATS.put("nl", "dd-MM-yyyy");
        FORMATS.put("sv", "yyyy-MM-dd");
        FORMATS.put("da", "dd-MM-yyyy");
        FORMATS.put("nb", "dd.MM.yyyy");
        FORMATS.put("no", "dd.MM.yyyy");
        FORMATS.put("fi", "dd.MM.yyyy");
        FORMATS.put("pl", "dd.MM.yyyy");
        FORMATS.put("ru", "dd.MM.yyyy");
        FORMATS.put("zh", "yyyy/MM/dd");
        FORMATS.put("ja", "yyyy/MM/dd");
        FORMATS.put("ko", "yyyy.MM.dd");

        // language and country
        FORMATS.put("en-us", "MM/dd/yyyy");
        FORMATS.put("en-ca", "dd/MM/yyyy");
        FORMATS.put("en-gb", "dd/MM/yyyy");
        FORMATS.put("en-ie", "dd/MM/yyyy");
        FORMATS.put("en-au", "dd/MM/yyyy");
        FORMATS.put("en-nz", "dd/MM/yyyy");
        FORMATS.put("en-in", "dd/MM/yyyy");
        FORMATS.put("en-sg", "dd/MM/yyyy");
        FORMATS.put("en-za", "yyyy/MM/dd");
        FORMATS.put("fr-fr", "dd/MM/yyyy");
        FORMATS.put("fr-be", "dd/MM/yyyy");
        FORMATS.put("fr-ca", "yyyy-MM-dd");
        FORMATS.put("fr-ch", "dd.MM.yyyy");
        FORMATS.put("es-es", "dd/MM/yyyy");
        FORMATS.put("es-mx", "dd/MM/yyyy");
        FORMATS.put("es-us", "MM/dd/yyyy");
        FORMATS.put("de-de", "dd.MM.yyyy");
        FORMATS.put("de-at", "dd.MM.yyyy");
        FORMATS.put("de-ch", "dd.MM.yyyy");
        FORMATS.put("it-it", "dd/MM/yyyy");
        FORMATS.put("it-ch", "dd.MM.yyyy");
        FORMATS.put("pt-pt", "dd/MM/yyyy");
        FORMATS.put("pt-br", "dd/MM/yyyy");
        FORMATS.put("nl-nl", "dd-MM-yyyy");
        FORMATS.put("nl-be", "dd/MM/yyyy");
        FORMATS.put("zh-cn", "yyyy-MM-dd");
        FORMATS.put("zh-tw", "yyyy/MM/dd");
        FORMATS.put("zh-hk", "dd/MM/yyyy");
        FORMATS.put("ja-jp", "yyyy/MM/dd");
        FORMATS.put("ko-kr", "yyyy.MM.dd");
    }

    private LocaleToDateFormatMap() {
    }

    /**
     * @param localeKey "en-us" or "en"; case is ignored and "_" is read as "-"
     * @return the pattern for the key, or null when the key is unknown
     */
    public static String getDateFormat(final String localeKey) {
        if (localeKey == null) {
            return null;
        }
        return FORMATS.get(localeKey.trim().toLowerCase(Locale.ENGLISH).replace('_', '-'));
    }

    /**
     * @return the pattern used when no locale matches (ISO order), never null
     */
    public static String getDefaultDateFormat() {
        return DEFAULT_DATE_FORMAT;
    }
}
