/*
 * Screen for the My Library tab; all behaviour comes from BaseLibraryView.
 */
package com.bravefen;

import com.sellanix.newstorelayout.BaseLibraryView;

public class LibraryView extends BaseLibraryView {
	
}
