/*
 * Reads an HTTP request body once into a string and keeps the If-Match header with it. The body is
 * decoded with the request's charset, or with US-ASCII when none is given. The feed and entry
 * accessors parse that string into a DOM on each call. Malformed XML, a wrong content length or a
 * charset mismatch surface as MalformedPayloadException. toString removes password elements before
 * printing the body.
 */
package com.zenvonor.orion.sdata.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class Payload
{
  private final String string;
  private final String ifMatchHeader;

  Payload(HttpServletRequest request)
  {
    // The body is read here, in the constructor, so the request input stream is consumed when the
    // object is built.
    string = readPayload(request);
    ifMatchHeader = request.getHeader("If-Match");
  }

  SDataRequestFeed getFeedPayload()
  {
    // Unlike getEntryPayload, an empty body is still parsed here and fails as
    // MalformedPayloadException.
    return new SDataRequestFeed(getDocElement(string));
  }

  SDataRequestEntry getEntryPayload()
  {
    if(string.trim().isEmpty())
    {
      // Treat empty string as no entry provided.
      return null;
    }
    else
    {
      return new SDataRequestEntry(getDocElement(string), ifMatchHeader);
    }
  }

  /**
   * Returns true if the other uses the same payload, else false.
   *
   *
   * @param other A non-null value.
   * @return True if the other uses the same payload, else false.
   */
  boolean isSame(Payload other)
  {
    // Only the body text is compared; the If-Match header is not part of the comparison.
    return other.string.equals(string);
  }

  private static Element getDocElement(String xml)
  {
    try
    {
      // The payload comes from the client, so document type declarations and entity expansion are refused.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setExpandEntityReferences(false);
      // A new factory is made on each call, and its other defaults are kept, so parsing is not
      // namespace-aware.
      return factory.newDocumentBuilder().
        parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
    catch(ParserConfigurationException e)
    {
      // A parser that lacks the doctype feature fails here with an unchecked exception rather than
      // a payload error.
      throw new RuntimeException(e);
    }
    catch(SAXException e)
    {
      throw new MalformedPayloadException(e);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  private static void checkContentEncodingAgainstXMLSpec(String payload, String specifiedCharset)
  {
    if(specifiedCharset != null)
    {
      // This matches only a declaration at the very start of the payload with a double-quoted
      // encoding; a single-quoted value or leading whitespace skips the check.
      Pattern p = Pattern.compile("^<\\?xml[^>]*\\sencoding\\s*=\\s*\"([^\"]*)\"");
      Matcher m = p.matcher(payload);

      if(m.find())
      {
        String xmlEncoding   = m.group(1);

        // Case is ignored, so charset utf-8 with encoding="UTF-8" passes, while ISO-8859-1 against
        // UTF-8 throws.
        if(!xmlEncoding.equalsIgnoreCase(specifiedCharset))
        {
          throw new MalformedPayloadException(
            "The payload character set (" + specifiedCharset + ") does not agree with the XML character set (" +
            xmlEncoding + ").");
        }
      }
    }
  }

  private static String readPayload(ServletRequest request)
  {
    int length = request.getContentLength();
    String payload;

    // -1 is the servlet value for an unknown length, so a body sent without a Content-Length is
    // treated as empty.
    if(length == 0 || length == -1)
    {
      payload = "";
    }
    else
    {
      if(length < 0)
      {
        throw new RuntimeException(
          "The application server said the content length was " + length + "which is not valid");
      }

      // The buffer holds at most 8192 bytes; for a length of 20000 the loop reads 8192, 8192 and
      // then 3616 bytes.
      byte[] chunk = new byte[Math.min(length, 8192)];
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
      String specifiedCharset   = request.getCharacterEncoding();
      String usedCharset        = charsetToUse(specifiedCharset);

      try
      {
        ServletInputStream input = request.getInputStream();
        boolean dataRemaining = true;
        int inputLen = 0;
        int offset = 0;

        while(dataRemaining)
        {
          // The read never asks for more than the remaining count, so the stream is read up to the
          // declared length and no further.
          inputLen = input.read(chunk, 0, Math.min(chunk.length, length - offset));

          if(inputLen > 0)
          {
            buffer.write(chunk, 0, inputLen);
            offset += inputLen;
          }
          else
          {
            // A read that returns 0 or -1 before the declared length is reached ends the loop,
            // reported as a RuntimeException.
            throw new IOException("Read error.");
          }

          if((length - offset) == 0)
          {
            dataRemaining = false;
          }
        }

        // One extra byte after the declared length means the client sent more data than it
        // declared.
        if (input.read(new byte[1]) != -1)
        {
          throw new MalformedPayloadException("The specified content length of " + length + " was incorrect");
        }

        try
        {
          // A new decoder reports bad byte sequences instead of replacing them, which raises the
          // MalformedInputException handled below.
          payload =  Charset.forName(usedCharset).newDecoder().decode(ByteBuffer.wrap(buffer.toByteArray())).toString();
        }
        catch(UnsupportedCharsetException e)
        {
          if(specifiedCharset == null)
          {
            throw new RuntimeException("The system says it does not support the US-ASCII character set");
          }

          throw new MalformedPayloadException(
            "The system does not support the " + specifiedCharset + " charset, which was specified in the request.");

        }


      }
      catch(MalformedInputException e)
      {
        String charsetPhrase = specifiedCharset == null ? "the default US-ASCII": "the specified " + specifiedCharset;
        throw new MalformedPayloadException(
          "The payload does not appear to match " + charsetPhrase + " character set.");
      }
      catch(IOException e)
      {
        throw new RuntimeException("The enclosed I/O exception occurred while reading the payload", e);
      }

      // This check runs only on non-empty bodies, after decoding.
      checkContentEncodingAgainstXMLSpec(payload, specifiedCharset);
    } // End large else block


    return payload;
  }

  private static String charsetToUse(String specifiedCharset)
  {
    return specifiedCharset != null ? specifiedCharset : "US-ASCII";
  }

  @Override
  public String toString()
  {
    return super.toString() + "<content>" + stripPassword(string) + "</content>";
  }

  private String stripPassword(String request)
  {
    // The whole element is removed along with its value, so "<a><password>x</password></a>"
    // becomes "<a></a>"; tags with attributes are not matched.
    return request.replaceAll("\\<password\\>([^<]*)\\</password\\>","");
  }
}
