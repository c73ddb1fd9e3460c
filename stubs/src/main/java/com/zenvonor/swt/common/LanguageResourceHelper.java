// Stand-in for the outside library class com.zenvonor.swt.common.LanguageResourceHelper (not available to this build).
package com.zenvonor.swt.common;

/**
 * Helpers for localized message formats.
 */
public final class LanguageResourceHelper {

    private LanguageResourceHelper() {
    }

    /**
     * Substitutes positional placeholders: "%1" takes params[0], "%2" params[1], and so on. All
     * digits after '%' form the number, so "%10" is the tenth parameter. A placeholder without a
     * matching parameter, and a '%' not followed by a digit, are kept as written. The text is read
     * once, so '%' characters inside a parameter are not substituted again.
     */
    public static String setParameters(final String format, final String[] params) {
        if (format == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(format.length());
        int i = 0;
        while (i < format.length()) {
            final char ch = format.charAt(i);
            int end = i + 1;
            if (ch == '%') {
                while (end < format.length() && Character.isDigit(format.charAt(end))) {
                    end++;
                }
            }
            if (end > i + 1) {
                // More than nine digits cannot name a parameter (and would overflow an int).
                final int index = (end - i - 1 > 9) ? -1 : Integer.parseInt(format.substring(i + 1, end)) - 1;
                if (params != null && index >= 0 && index < params.length) {
                    sb.append(params[index]);
                } else {
                    sb.append(format, i, end);
                }
            } else {
                sb.append(ch);
            }
            i = end;
        }
        return sb.toString();
    }
}
