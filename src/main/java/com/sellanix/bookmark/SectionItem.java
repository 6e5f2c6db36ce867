/*
 * Holds the name of one section, shown as a row by SectionAdapter.
 */
package com.sellanix.bookmark;

public class SectionItem {

	public String sectionname = "";
	public SectionItem(String _sectionname)
	{
		this.sectionname = _sectionname;
	}

}
