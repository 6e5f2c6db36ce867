/*
 * Adds nothing; all behaviour comes from BasePageViewController.
 */
package com.bravefen;

import com.sellanix.viewcontrollers.BasePageViewController;

public class PageView extends BasePageViewController {

}
