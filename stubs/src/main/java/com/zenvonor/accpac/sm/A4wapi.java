/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Helper functions of the host API.
 */
package com.zenvonor.accpac.sm;

public final class A4wapi {
    private A4wapi() {
    }

    /**
     * Truth value of a text: true, yes, on, 1 or false, no, off, 0 (any case, blanks around
     * ignored); anything else gives IllegalArgumentException.
     */
    public static boolean booleanOfString(String text) {
        if (text != null) {
            final String t = ASCIIComparer.toLowerCase(text.trim());
            if (t.equals("true") || t.equals("yes") || t.equals("on") || t.equals("1")) {
                return true;
            }
            if (t.equals("false") || t.equals("no") || t.equals("off") || t.equals("0")) {
                return false;
            }
        }
        throw new IllegalArgumentException("\"" + text + "\" is not a truth value");
    }
}
