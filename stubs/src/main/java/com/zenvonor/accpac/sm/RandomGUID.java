/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A random 128-bit identifier; toString gives 8-4-4-4-12 upper-case hex digits, safe in file names.
 */
package com.zenvonor.accpac.sm;

import java.security.SecureRandom;

public class RandomGUID {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String text;

    public RandomGUID() {
        final byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        final StringBuilder s = new StringBuilder(36);
        for (int i = 0; i < b.length; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                s.append('-');
            }
            s.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0xF, 16)));
            s.append(Character.toUpperCase(Character.forDigit(b[i] & 0xF, 16)));
        }
        text = s.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
