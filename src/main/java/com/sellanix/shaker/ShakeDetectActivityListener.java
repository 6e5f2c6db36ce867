/*
 * Callback type whose shakeDetected method subclasses implement to react to a shake.
 */
package com.sellanix.shaker;

public abstract class ShakeDetectActivityListener {
	public abstract void shakeDetected();
}
