/*
 * Stand-in for the sharing SDK's share error: thrown when no activity can take the share.
 */
package com.garrovio.error;

public class ATSharerException extends Exception {
	public ATSharerException(String message) {
		super(message);
	}
}
