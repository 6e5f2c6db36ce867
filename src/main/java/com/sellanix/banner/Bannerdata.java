/*
 * Holds one banner: display order, image file name under the attachments folder, attachment id and
 * tap link.
 */
package com.sellanix.banner;

public class Bannerdata {
	public int order = 0;
	public String url = "";
	public int attachement_id = 0;
	public String linkurl = "";

	
	public Bannerdata() {
		
	}
	
	public Bannerdata(int order, String url, int attachement_id) {
		this.order = order;
		this.url = url;
		this.attachement_id = attachement_id;
	}
}
