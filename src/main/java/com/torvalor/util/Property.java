/*
 * Reads string and integer values from a properties file on disk and loads the file again on every
 * lookup, so edits show up on the next call. One shared instance is kept: getInstance creates it
 * on first use, and any later constructor call replaces it.
 */
package com.torvalor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Property {
	private static volatile Property instance = null;
	private String fileName;

    public Property(String _fileName) {
    		fileName = _fileName;
    		instance = this;
    }
 
    /**
     * The fileName argument is used only when no instance exists yet; after that the earlier file
     * stays in effect.
     */
    public static Property getInstance(String fileName) {
      if (instance == null) {
        synchronized (Property.class) {
        	if (instance == null) instance = new Property(fileName);
        }
      }
      return instance;
    }
    
	private Properties getResource(String fileName) throws IOException {
		Properties props = new Properties();
		InputStream in = null;		
		in = new FileInputStream(fileName);
		try {
			props.load(in);
		} finally {
			in.close();
		}

		return props;
	}

	/**
	 * An unparsable value gives defaultValue, while a missing key or an unreadable file gives -1.
	 */
	public int getInt(String key, int defaultValue) {
		String sVal = getString(key);
		if(sVal != null) {
			try {
				return Integer.parseInt(sVal);
			} catch(Exception e) {
				return defaultValue;
			}
		} else {
			return -1;
		}
	}

	public String getString(String key) {
		try {
			Properties props = getResource(fileName);
			return props.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
