/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A value that cannot be coded in the company's character set.
 */
package com.zenvonor.accpac.sm;

public class UncheckedCharacterCodingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UncheckedCharacterCodingException(String message) {
        super(message);
    }
}
