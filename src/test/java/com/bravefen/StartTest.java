/*
 * Starts the main menu against the publisher's server replacement and checks what the first screen
 * sets up: four tab labels, the publication picker as the first activity the menu starts, a
 * visible about button and a library with a publication list.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;

import com.sellanix.BaseGPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsTabsAndPicker() throws Exception {
		AppHost.pointAtServer();
		MainMenu menu = AppHost.startMainMenu();
		TabHost tabs = menu.getTabHost();
		ShadowTabHost host = shadowOf(tabs);
		assertEquals("Store", shadowOf(host.getSpecByTag("Store")).getIndicatorLabel());
		// Tabs are looked up by tag, which need not match the label: the Library tab reads "My
		// Library" and the Internet tab "Online".
		assertEquals("My Library", shadowOf(host.getSpecByTag("Library")).getIndicatorLabel());
		assertEquals("Scrapbook", shadowOf(host.getSpecByTag("Scrapbook")).getIndicatorLabel());
		assertEquals("Online", shadowOf(host.getSpecByTag("Internet")).getIndicatorLabel());
		// getNextStartedActivity takes the earliest intent still queued, so the picker must be the
		// first activity the menu started.
		assertEquals(PubChoiceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.aboutbtn).getVisibility());
		assertNotNull(BaseGPApplication.getLibrary().getPubList());
	}
}
