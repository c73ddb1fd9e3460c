/*
 * Builds a mask pattern string through chained calls. Each append writes a bracketed character
 * class or a print-class token, followed by a length quantifier from appendMaskLength.
 * appendLiteral writes text with its bracket, parenthesis and brace characters escaped with a
 * backslash. getMask and toString return the text so far, and clearMask empties it. For example,
 * appendDigits(3, 3).appendLiteral("-").append(StringSegmentType.Alpha, CaseType.Upper, 1, 2)
 * yields [0-9]{3}-[A-Z]{1,2}.
 */
package com.zenvonor.orion.sdata.servlet;

public class MaskBuilder
{
    /**
     * Holds the text built so far. It starts empty and only grows until clearMask is called.
     */
    private String mask;
    
    public MaskBuilder() {
        this.mask = "";
    }
    
    public MaskBuilder appendDigits(final int minLength, final int maxLength) {
        this.append(StringSegmentType.Digit, null, minLength, maxLength);
        return this;
    }
    
    public String getMask() {
        return this.mask;
    }
    
    public void clearMask() {
        this.mask = "";
    }
    
    /**
     * A null segment type means Alphanumeric and a null case type means Mixed, so append(null,
     * null, 1, 5) gives [A-Za-z0-9]{1,5}. The case type is ignored for Digit.
     */
    public MaskBuilder append(StringSegmentType stringSegmentType, CaseType caseType, final int minLength, final int maxLength) {
        String appendMask = "";
        stringSegmentType = ((stringSegmentType == null) ? StringSegmentType.Alphanumeric : stringSegmentType);
        if (stringSegmentType == StringSegmentType.Digit) {
            appendMask = "0-9";
        }
        else {
            caseType = ((caseType == null) ? CaseType.Mixed : caseType);
            switch (caseType) {
                case Upper: {
                    appendMask = MaskDataTypes.UPPER_ALPHA_MASK;
                    break;
                }
                case Lower: {
                    appendMask = MaskDataTypes.LOWER_ALPHA_MASK;
                    break;
                }
                default: {
                    appendMask = "A-Za-z";
                    break;
                }
            }
            if (stringSegmentType == StringSegmentType.Alphanumeric) {
                appendMask += "0-9";
            }
        }
        appendMask = "[" + appendMask + "]";
        this.mask += appendMask;
        this.appendMaskLength(minLength, maxLength);
        return this;
    }
    
    /**
     * Both bounds must be non-negative, and the max may not be below the min. Equal bounds give a
     * single count, so (0, 0) writes {0} and (2, 4) writes {2,4}.
     */
    public MaskBuilder appendMaskLength(final int minLength, final int maxLength) {
        String lengthClause = "";
        if (minLength < 0 || maxLength < 0) {
            throw new IllegalArgumentException("minLength and maxLength must be greater than or equal 0");
        }
        if (maxLength < minLength) {
            throw new IllegalArgumentException("maxLength must be greater than minLength");
        }
        if (minLength == maxLength) {
            lengthClause = "{" + Integer.toString(minLength) + "}";
        }
        else {
            lengthClause = "{" + Integer.toString(minLength) + "," + Integer.toString(maxLength) + "}";
        }
        this.mask += lengthClause;
        return this;
    }
    
    /**
     * The text from getMaskDataType is wrapped in brackets exactly as returned, with no escaping.
     */
    public MaskBuilder append(final MaskDataTypeBuilder maskDataTypeBuilder, final int minLength, final int maxLength) {
        this.mask = this.mask + "[" + maskDataTypeBuilder.getMaskDataType() + "]";
        this.appendMaskLength(minLength, maxLength);
        return this;
    }
    
    /**
     * Shortcut that builds a MaskDataTypeBuilder from the two range characters and wraps its text
     * the same way.
     */
    public MaskBuilder append(final char fromAlphaNumericChar, final char toAlphaNumericChar, final int minLength, final int maxLength) {
        this.mask = this.mask + "[" + new MaskDataTypeBuilder(fromAlphaNumericChar, toAlphaNumericChar).getMaskDataType() + "]";
        this.appendMaskLength(minLength, maxLength);
        return this;
    }
    
    /**
     * Null means Upper. The token [:printupper:] or [:printlower:] already carries its own
     * brackets, so none are added around it.
     */
    public MaskBuilder appendPrint(PrintCaseType printCaseType, final int minLength, final int maxLength) {
        printCaseType = ((printCaseType == null) ? PrintCaseType.Upper : printCaseType);
        String appendMask = "";
        switch (printCaseType) {
            case Lower: {
                appendMask = "[:printlower:]";
                break;
            }
            default: {
                appendMask = "[:printupper:]";
                break;
            }
        }
        this.mask += appendMask;
        this.appendMaskLength(minLength, maxLength);
        return this;
    }
    
    public MaskBuilder appendLiteral(final String unescapedLiteralString) {
        this.mask += escapeSpecialCharacters(unescapedLiteralString);
        return this;
    }
    
    /**
     * The quantifier follows the whole escaped literal, so ("ab", 1, 2) writes ab{1,2}.
     */
    public MaskBuilder appendLiteral(final String unescapedLiteralString, final int minLength, final int maxLength) {
        this.appendLiteral(unescapedLiteralString).appendMaskLength(minLength, maxLength);
        return this;
    }
    
    /**
     * Only [ ] ( ) { } gain a leading backslash, and every other character passes through, so a(b)
     * becomes a\(b\). A null literal fails with NullPointerException.
     */
    private static String escapeSpecialCharacters(final String unescaped) {
        String escaped = unescaped;
        escaped = escaped.replaceAll("\\[", "\\\\[");
        escaped = escaped.replaceAll("\\]", "\\\\]");
        escaped = escaped.replaceAll("\\(", "\\\\(");
        escaped = escaped.replaceAll("\\)", "\\\\)");
        escaped = escaped.replaceAll("\\{", "\\\\{");
        escaped = escaped.replaceAll("\\}", "\\\\}");
        return escaped;
    }
    
    @Override
    public String toString() {
        return this.mask;
    }
    
    public enum PrintCaseType
    {
        Upper, 
        Lower;
    }
    
    public enum CaseType
    {
        Upper, 
        Lower, 
        Mixed;
    }
    
    public enum StringSegmentType
    {
        Digit, 
        Alpha, 
        Alphanumeric;
    }
    
    /**
     * Character ranges placed inside the brackets. append uses the upper and lower ranges for the
     * Upper and Lower case types.
     */
    static final class MaskDataTypes
    {
        static final String UPPER_ALPHA_MASK = "A-Z";
        static final String LOWER_ALPHA_MASK = "a-z";
        static final String DIGIT_MASK = "0-9";
    }
}
