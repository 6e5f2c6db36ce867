package com.sellanix.gp;

/**
 * Selection starts false. It is a Boolean, so setSelected(null) makes getSelected return null.
 */
public class GPItem {
	
	public static String TAG = "com.sellanix.gp.GPItem";
	Boolean isSelected;

  public GPItem() {
    isSelected = false;
  }
	
	/**
	 * 
	 * @return	Return the selection state
	 */
	public Boolean getSelected() {
		return isSelected;
	}

	/**
	 * @param Set the selection state
	 */
	public void setSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

}
