/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Text holding a character that the company's character set cannot code.
 */
package com.zenvonor.accpac.sm;

public class InvalidCharacterException extends UncheckedCharacterCodingException {
    private static final long serialVersionUID = 1L;

    private final String permitted;

    public InvalidCharacterException(String message, String permitted) {
        super(message);
        this.permitted = permitted;
    }

    /** The longest prefix of the text that can be coded. */
    public String getPermitted() {
        return permitted;
    }
}
