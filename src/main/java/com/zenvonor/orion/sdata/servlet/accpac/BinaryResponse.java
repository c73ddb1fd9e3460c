/*
 * Streams a raw input stream to the servlet response as a downloadable attachment. addToResponse
 * sets a CSV content type, UTF-8 and the attachment filename, copies the stream, then closes the
 * output. getEntry and getFeed throw, so this response can only be used through addToResponse.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataDiagnoses;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * A class to handle responses for raw-files.
 */
public class BinaryResponse implements ResourceResponse {
	private final InputStream data;
	private final String filename;

	public BinaryResponse(final InputStream data, final String filename, final long fileLength, final String mimetype) {
		this.data = data;
		this.filename = filename;
	}

	@Override
	public void addToResponse(final HttpServletResponse response, final String resourcesURL, final String fullURL, final SDataDiagnoses sdataDiagnoses) {
		response.setContentType("application/csv");
		response.setCharacterEncoding("UTF-8");
		try {
			// URLEncoder encodes the name as form data, so "a b.csv" becomes "a+b.csv" in the
			// header.
			response.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(filename, "UTF-8") + "\"");
		} catch (UnsupportedEncodingException encodeException) {
			throw new RuntimeException(encodeException);
		}

		final int BUFSIZE = 1024;
		final byte[] bbuf = new byte[BUFSIZE];
		ServletOutputStream respsonseStream = null;
		try {
			respsonseStream = response.getOutputStream();
			int length = 0;
			// Copies in 1024-byte chunks until read returns -1; a null data stream leaves the body
			// empty.
			while (data != null && (length = data.read(bbuf)) != -1) {
				respsonseStream.write(bbuf, 0, length);
			}
		} catch (IOException e) {
			throw new RuntimeException();
		} finally {
			// Closing in finally runs whether the copy finished or threw.
			try {
				respsonseStream.close();
			} catch (IOException e) {
				// swallow as duplicate exception
			}
		}

	}

	@Override
	public SDataResponseEntry getEntry() {
		throw new RuntimeException();
	}

	@Override
	public SDataResponseFeed getFeed() {
		throw new RuntimeException();
	}

	@Override
	public int getResponseCode() {
		// Fixed at 200 OK; the outcome of the copy does not change it.
		return HttpServletResponse.SC_OK;
	}

	@Override
	public String getCacheControl() {
		return "no-cache";
	}
}
