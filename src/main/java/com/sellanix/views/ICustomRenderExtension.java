/*
 * Declares one callback that receives a GalleryImage together with a Boolean cover flag.
 */
package com.sellanix.views;

public interface ICustomRenderExtension {	
	public abstract void showCover(Boolean topcover, GalleryImage g) ;
}
