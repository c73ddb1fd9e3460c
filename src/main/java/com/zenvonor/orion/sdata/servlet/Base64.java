package com.zenvonor.orion.sdata.servlet;

/**
 * Base64 conversion of binary values as SData carries them, handed on to {@link java.util.Base64}.
 */
public final class Base64
{
    /** Prevent instantiation */
    private Base64()
    {
        super();
    }

    /**
     * Encodes bytes as Base64 text, without line breaks.
     *
     * @param bytes the bytes to encode; null gives null
     * @return the Base64 text
     */
    public static String encodeBytes(final byte[] bytes)
    {
        return bytes == null ? null : java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Decodes Base64 text. Line breaks and other characters outside the Base64 alphabet, as found
     * in wrapped payload text, are ignored.
     *
     * @param text the Base64 text; null gives null
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode(final String text)
    {
        return text == null ? null : java.util.Base64.getMimeDecoder().decode(text);
    }
}
