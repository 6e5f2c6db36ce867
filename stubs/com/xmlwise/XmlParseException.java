/*
 * Stand-in for the plist library's parse error (the com.xmlwise Plist stand-in throws it).
 */
package com.xmlwise;

public class XmlParseException extends Exception {
	public XmlParseException(Throwable cause) {
		super(cause);
	}
}
