package com.zenvonor.orion.sdata.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * SDataWebConversation
 * <h4>Synopsis</h4> Processes messages to a web server using HTTP.
 * <p>
 * Creates an HttpURLConnection to make a request and reads the response. The response is returned as a
 * DOM Document. No attempt is made to validate the structure of the document.
 * </p>
 *
 */
public class SDataWebConversation implements SDataConversation
{
    /* String constants for HTTP */
    private static final String CONTENT_TYPE_ATOM = "application/atom+xml";
    /**
     * Matching is by substring, so values with parameters such as a charset suffix also match.
     */
    private static final String CONTENT_TYPE_XML = "application/xml";
    private static final String CONTENT_TYPE      = "Content-type";
    private static final int BUFFER_SIZE = 8192;

    /** The SData server to connect to */
    private final SDataServer sDataServer;

    /**
     * Constructor
     *
     * @param sDataServer
     *            the SData server
     */
    public SDataWebConversation(SDataServer sDataServer)
    {
        this.sDataServer = sDataServer;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.orion.sdata.servlet.SDataConversation#getResponse(com.zenvonor.orion.sdata.servlet.SDataExternalRequest)
     */
    @Override
    public SDataResponse getResponse(SDataExternalRequest request) throws IOException, ParserConfigurationException, SAXException
    {
        int responseStatusCode;
        Document document;

        // Get the URL for the request
        String urlString = sDataServer.getServerURL() + request.getRequestURL();

        HttpURLConnection httpURLConnection = null;
        URL url = null;
        document = null;
        responseStatusCode = 0;

        try
        {
            url = new URL(urlString);
        }
        catch (java.net.MalformedURLException e)
        {
            throw new IOException(e);
        }

        try
        {
            // Open the connection
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Use the HTTP interface to perform the request

            // Set the HTTP request method
            String method = request.getMethod().name();

            // Set the request properties
            Map<String, String> headers = request.getHeaderFields();
            // Caller headers are added before doRequest, so the Content-type that doRequest sets
            // replaces any caller-supplied value.
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                httpURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // Initialise the request
            doRequest(httpURLConnection, method, request.getPayloadStream(), request.getContentType());

            // To get the response code, call getResponseCode() on HttpURLConnection.
            // In case of an IOException, getResponseCode() will fail and throw an exception.
            // This is okay since it indicates an IO failure, in which case getting the actual
            // response code doesn't matter.
            //
            responseStatusCode = httpURLConnection.getResponseCode();

            // Test the content type to see under what conditions we are going to try and read the response body
            String contentType = httpURLConnection.getContentType();
            // A body is parsed only for Atom or XML content types; any other type gives a response
            // with a null document.
            if ((contentType != null) && (contentType.contains(CONTENT_TYPE_ATOM) || contentType.contains(CONTENT_TYPE_XML)))
            {
                /*
                 * If the server returns an error, then reading the input stream will throw an IOException. So, we catch it
                 * and try reading from the "Error" channel instead.
                 */
                try
                {
                    document = documentOfStream(httpURLConnection.getInputStream());
                }
                catch (IOException e)
                {
                    // For error statuses the input stream throws, so the body is read from the
                    // error stream; that stream may be null, which yields a null document.
                    document = documentOfStream(httpURLConnection.getErrorStream());
                }
            }

            return new SDataExternalResponse(responseStatusCode, document);
        }
        catch (IOException e)
        {
            throw new IOException(e);
        }
        finally
        {
            // If openConnection throws, the connection is still null here and disconnect raises a
            // NullPointerException.
            httpURLConnection.disconnect();
        }
    }

    /**
     * doRequest
     *<h4>Synopsis</h4> Initialise and make an HTTP request
     * @param httpURLConnection the connection used to make the request
     * @param method the HTTP method
     * @param payloadStream the data to be sent for POST/PUT
     * @param contentType the content type of the request for POST/PUT
     * @return void
     * @throws IOException
     */
    private static void doRequest(HttpURLConnection httpURLConnection, String method, InputStream payloadStream, String contentType)
            throws IOException
    {
        // Initialize the request
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setDoInput(true);
            // Caches are disabled so every SData call reaches the server.
            httpURLConnection.setUseCaches(false);

            // If there is data to send then send it.
            if (payloadStream != null)
            {
                // Output must be enabled before getOutputStream is requested in sendDataToServer.
                httpURLConnection.setDoOutput(true);
                if (contentType != null)
                {
                    httpURLConnection.setRequestProperty(CONTENT_TYPE, contentType);
                }

                //send the data to the server
                sendDataToServer(httpURLConnection, payloadStream);
            }

            // The payload was already written, which implicitly connects; in that case this
            // connect call has no further effect.
            httpURLConnection.connect();
    }

    /**
     * sendDataToServer
     *<h4>Synopsis</h4> Send data from the input stream to the HTTP request
     * @param httpURLConnection The HTTP connection
     * @param payload The data to send
     * @return void
     * @throws IOException
     */
    private static void sendDataToServer(HttpURLConnection httpURLConnection, InputStream payload) throws IOException
    {
        OutputStream outputStream = httpURLConnection.getOutputStream();

        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;

            // The loop stops at end of stream (-1). The payload stream is not closed here; the
            // caller owns it.
            while ((count = payload.read(buffer, 0, buffer.length)) > 0)
            {
                outputStream.write(buffer, 0, count);
            }
        }
        finally
        {
            // Closing the output stream completes the request body. A close failure can replace an
            // exception thrown during the write.
            outputStream.close();
        }
    }

    /**
     * Returns a DOM Document created from the XML in the InputStream provided.
     *
     * @param stream
     *            the input stream containing the XML
     * @return document
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    private static Document documentOfStream(InputStream stream) throws IOException, ParserConfigurationException, SAXException
    {
        // Get a builder for parsing the stream
        Document document = null;

        // A missing or empty body (end of stream on the first read) gives a null document.
        PushbackInputStream pushbackStream = (stream != null) ? new PushbackInputStream(stream) : null;
        int firstByte = (pushbackStream != null) ? pushbackStream.read() : -1;
        if (firstByte != -1)
        {
            pushbackStream.unread(firstByte);
            DocumentBuilderFactory docBuilderFactory;
            docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setIgnoringElementContentWhitespace(true);

            try
            {
                // reject DOCTYPE declarations so no external entities are resolved
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                document = docBuilder.parse(pushbackStream);
            }
            catch (IOException e)
            {
                throw new IOException(e);
            }
            catch (ParserConfigurationException e)
            {
                // Rewrapping the exception keeps only its message; the original stack trace is
                // lost.
                throw new ParserConfigurationException(e.getMessage());
            }
            catch (SAXException e)
            {
                throw new SAXException(e.getMessage());
            }
        }

        return document;
    }

}
