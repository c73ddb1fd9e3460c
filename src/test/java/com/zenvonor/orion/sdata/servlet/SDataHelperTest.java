/*
 * Unit tests for static helpers. They cover building a file path from backslash-separated
 * segments, taking a two-part key through URL quoting and back, Base64 decoding of credentials,
 * and round trips of date and time text.
 */
package com.zenvonor.orion.sdata.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class SDataHelperTest
{
    @Test
    public void windowsStyleSegmentResolvesToARealFile() throws Exception
    {
        File web = new File("WebContent/WEB-INF").getAbsoluteFile();
        // the shape of SDataServletContext.getConfigurationPath in deployed mode
        String path = SDataHelper.createFilePath(web.getPath(), "configuration\\conf", "..\\..", "web.xml");
        assertTrue(path, new File(path).isFile());
        assertEquals(new File(web, "web.xml").getCanonicalPath(), new File(path).getCanonicalPath());
    }

    @Test
    public void twoPartKeyWithQuoteSurvivesTheUrlRoundTrip()
    {
        String key = SDataKey.toSDataForm("O'Neil & Co", "2");
        String inUrl = SDataHelper.quotedEncodedLiteral(key);
        // Parsing takes the encoding steps in reverse: decode, strip the outer quotes, then
        // singleQuoteEscaping. The quote and ampersand in the first key part must come through
        // unchanged.
        String parsed = SDataHelper.singleQuoteEscaping(SDataHelper.trimQuotes(SDataHelper.decodeRFC3987String(inUrl)));
        assertArrayEquals(new String[] {"O'Neil & Co", "2"}, SDataKey.fromSDataForm(parsed));
    }

    @Test
    public void basicHeaderDecodes()
    {
        // The decoded bytes, read as UTF-8, must equal the user:password pair that the assertion
        // names.
        byte[] credentials = Base64.decode("Q0mIFnb8I3rpxheg");
        assertEquals("CLERK:Clerk1", new String(credentials, StandardCharsets.UTF_8));
    }

    @Test
    public void dateAndTimeRoundTrip()
    {
        Date date = SDataHelper.getDateFromSData("2026-02-28");
        assertEquals("2026-02-28", SDataHelper.getSDataDate(date));
        Date time = SDataHelper.getTimeFromSData("23:05:09");
        assertEquals("23:05:09", SDataHelper.getSDataTime(time));
    }

    @Test(expected = MalformedPayloadException.class)
    public void badDateIsRefused()
    {
        // February 30 does not exist, so parsing must throw rather than roll over into March.
        SDataHelper.getDateFromSData("2026-02-30");
    }
}
