/*
 * Starts an embedded Jetty server with the web application the first time it is needed and keeps
 * it for the rest of the JVM. request calls start itself, so tests never need to start the server
 * first. It sends one HTTP request, optionally with Basic credentials, extra header pairs and an
 * Atom body, and returns a Reply. entry builds such an Atom body, and get is a request with no
 * body.
 */
package com.zenvonor.orion.sdata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: starts the web application once per JVM the way the README's start command does
 * (project root as web root, WebContent/WEB-INF/web.xml), and makes HTTP requests of it.
 */
public final class TestServer
{
    /**
     * server and base are set together inside the synchronized start; a null server means the
     * application has not been started yet.
     */
    private static Server server;
    private static String base;

    /** A response: status, headers and body text. */
    public static final class Reply
    {
        public final int status;
        public final Map<String, java.util.List<String>> headers;
        public final String body;

        Reply(int status, Map<String, java.util.List<String>> headers, String body)
        {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name)
        {
            for (Map.Entry<String, java.util.List<String>> e : headers.entrySet())
            {
                // HttpURLConnection's header map holds the status line under a null key, so that
                // key is skipped; names match case-insensitively, and only the first value of a
                // repeated header is returned.
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name))
                {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private TestServer()
    {
    }

    /** @return the server's base URL, e.g. http://localhost:PORT */
    public static synchronized String start() throws Exception
    {
        if (server == null)
        {
            File root = new File(".").getCanonicalFile();
            // Port 0 lets the system pick a free port; the real port is read back from the
            // connector once the server has started.
            server = new Server(0);
            WebAppContext context = new WebAppContext();
            context.setContextPath("/");
            context.setResourceBase(root.getPath());
            context.setDescriptor(new File(root, "WebContent/WEB-INF/web.xml").getPath());
            context.setParentLoaderPriority(true);
            // The test descriptor is applied on top of web.xml.
            context.setOverrideDescriptor(new File(root, "src/test/resources/test-web.xml").getPath());
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return base;
    }

    /** Sends a request; body and credentials (user:password) may be null. */
    public static Reply request(String method, String path, String body, String credentials, String... headers) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        c.setRequestMethod(method);
        if (credentials != null)
        {
            c.setRequestProperty("Authorization",
                    "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // Header arguments are name/value pairs; an odd trailing name is ignored, so ("Accept",
        // "text/xml", "X") sets only Accept.
        for (int i = 0; i + 1 < headers.length; i += 2)
        {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null)
        {
            c.setDoOutput(true);
            // This is set after the extra headers, so a body is always sent as
            // application/atom+xml, even if the caller passed a Content-Type.
            c.setRequestProperty("Content-Type", "application/atom+xml");
            try (OutputStream out = c.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // getInputStream throws for error statuses, so the error stream is read instead; it can be
        // null, which leaves the body empty.
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null)
        {
            try (InputStream s = in)
            {
                s.transferTo(bytes);
            }
        }
        return new Reply(status, c.getHeaderFields(), bytes.toString(StandardCharsets.UTF_8));
    }

    /** An Atom entry whose SData payload is the element with that content. */
    public static String entry(String element, String content)
    {
        // The Atom namespace is the default on entry, and the payload element declares its own
        // default namespace.
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:sdata=\"http://schemas.zenvonor.com/sdata/2008/1\">"
                + "<sdata:payload><" + element + " xmlns=\"http://schemas.zenvonor.com/sageERP\">" + content + "</" + element
                + "></sdata:payload></entry>";
    }

    public static Reply get(String path, String credentials) throws Exception
    {
        return request("GET", path, null, credentials);
    }
}
