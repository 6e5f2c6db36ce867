/*
 * Screen for the Online tab; all behaviour comes from BaseInternetView.
 */
package com.bravefen;

import com.sellanix.viewcontrollers.BaseInternetView;

public class InternetView extends BaseInternetView {

}
