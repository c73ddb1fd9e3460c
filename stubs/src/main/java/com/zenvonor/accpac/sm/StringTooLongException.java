/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Text longer, in bytes of the company's character set, than the field holds.
 */
package com.zenvonor.accpac.sm;

public class StringTooLongException extends UncheckedCharacterCodingException {
    private static final long serialVersionUID = 1L;

    private final String permitted;

    public StringTooLongException(String message, String permitted) {
        super(message);
        this.permitted = permitted;
    }

    /** The longest prefix of the text that fits the field. */
    public String getPermitted() {
        return permitted;
    }
}
