package com.zenvonor.orion.sdata.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class JiBXParser {
	
	/**
	 * Uses JiBX to parse the XML doc in the given file into a java object. 
	 * 
	 * @param filename Path and name of the XML file. 
	 * @param c The Class object of the JiBX-bound class the file is 
	 *          unmarshalled with.
	 *           
	 * @return The object loaded with the file's data. 
	 */
	public static Object parse( String filename, Class<?> c )
	{
		// The name is trimmed, so stray whitespace around a configured path does not break the
		// lookup.
		File f = new File ( filename.trim() );
		return parse(f, c);
	}
	
	
	/**
	 * Uses JiBX to parse the XML doc in the given file into a java object. 
	 * 
	 * @param file The File object that represents the XML file.
	 * @param c The Class object of the JiBX-bound class the file is 
	 *          unmarshalled with.
	 *           
	 * @return The object loaded with the file's data. 
	 */	
	public static Object parse(File file, Class<?> c) {
		// Parse the XML file using JiBX.
		FileInputStream inputFileStream = null;
		try {
			// Throws JiBXException if c has no compiled binding, which is reported below as a
			// processing error.
			IBindingFactory bfact = BindingDirectory.getFactory(c);
			IUnmarshallingContext uctx = bfact.createUnmarshallingContext();
			inputFileStream = new FileInputStream(file); 
			// A null encoding lets JiBX detect the encoding from the document itself.
			return uctx.unmarshalDocument(inputFileStream, null);
		} catch (FileNotFoundException e) {
			String s = "JiBX error. File not found: " + file.getAbsolutePath();
			throw new RuntimeException(s, e);
		}
		catch (JiBXException e) {
			String s = "JiBX error processing file: " + file.getAbsolutePath();
			throw new RuntimeException(s, e);
		} finally {
			if (inputFileStream != null) {
				try {
					// A failure while closing is ignored so it cannot hide the result or the
					// original error.
					inputFileStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
