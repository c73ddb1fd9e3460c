/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Case changes and comparisons that touch only the ASCII letters, whatever the default locale.
 */
package com.zenvonor.accpac.sm;

public final class ASCIIComparer {
    private ASCIIComparer() {
    }

    public static String toLowerCase(String s) {
        if (s == null) {
            return null;
        }
        final char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= 'A' && c[i] <= 'Z') {
                c[i] = (char) (c[i] + ('a' - 'A'));
            }
        }
        return new String(c);
    }

    public static String toUpperCase(String s) {
        if (s == null) {
            return null;
        }
        final char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= 'a' && c[i] <= 'z') {
                c[i] = (char) (c[i] - ('a' - 'A'));
            }
        }
        return new String(c);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.length() == b.length() && toUpperCase(a).equals(toUpperCase(b));
    }

    /** True when every character is in the range 0 to 127; null is not ASCII. */
    public static boolean isASCII(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }
}
