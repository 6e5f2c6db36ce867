/*
 * Inflates a layout resource into this LinearLayout and keeps references to its four GalleryImage
 * children, found by id, each exposed through a getter and a setter.
 */
package com.sellanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sellanix.R;

public class LandscapeView extends LinearLayout {
	
	public static String TAG = LandscapeView.class.getCanonicalName();

	private LayoutInflater mInflater;	
	private GalleryImage gallery1;
	private GalleryImage gallery2;
	private GalleryImage gallery3;
	private GalleryImage gallery4;

	public LandscapeView(Context context, AttributeSet attrs) {

		super(context, attrs);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to it and returns this
		// view itself, so the cast holds and the lookups below search its own children.
		LandscapeView v = (LandscapeView) mInflater.inflate(R.layout.landscapeview, this);
		gallery1 = (GalleryImage) v.findViewById(R.id.image1);
		gallery2 = (GalleryImage) v.findViewById(R.id.image2);
		gallery3 = (GalleryImage) v.findViewById(R.id.image3);
		gallery4 = (GalleryImage) v.findViewById(R.id.image4);		
	}
	public GalleryImage getGallery1() {
		return gallery1;
	}

	/**
	 * Each setter only replaces the stored reference; the old child stays in the layout and the
	 * new view is not added to it.
	 */
	public void setGallery1(GalleryImage gallery1) {
		this.gallery1 = gallery1;
	}

	public GalleryImage getGallery2() {
		return gallery2;
	}

	public void setGallery2(GalleryImage gallery2) {
		this.gallery2 = gallery2;
	}

	public GalleryImage getGallery3() {
		return gallery3;
	}

	public void setGallery3(GalleryImage gallery3) {
		this.gallery3 = gallery3;
	}

	public GalleryImage getGallery4() {
		return gallery4;
	}

	public void setGallery4(GalleryImage gallery4) {
		this.gallery4 = gallery4;
	}	
}
