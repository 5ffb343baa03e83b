/*
 * Robolectric test of the tab host built from stored menus. It always builds five tabs tagged
 * "menu_tag_0" to "menu_tag_4", filling the first slots with the stored menu names and the rest
 * with string resources. Clicking a slot switches the current tab. Each tab's content intent
 * carries its Menu and targets the home list or, for the last tab, the More screen.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.sqlite.service.MenuService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabHostTest extends AppTestBase {

	/**
	 * The menu type "Table" is set on every stored menu.
	 */
	private static Menu storedMenu(String name, String file) {
		Menu m = new Menu();
		m.setName(name);
		m.setFile(file);
		m.setType("Table");
		return m;
	}

	private static String slotName(ViewGroup layout, int i) {
		// Each slot is a group whose second child is the name label.
		return ((TextView) ((ViewGroup) layout.getChildAt(i)).getChildAt(1)).getText().toString();
	}

	@Test
	public void tabHostShowsStoredMenusAndSwitchesTabs() {
		MenuService.newInstance(app).saveOrUpdate(storedMenu("News", "news.xml"));
		MenuService.newInstance(app).saveOrUpdate(storedMenu("Photos", "photos.xml"));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TabHost host = splash.getTabHost();
		// Five tabs exist even though only two menus are stored.
		for (int i = 0; i < 5; i++) {
			assertNotNull(shadowOf(host).getSpecByTag("menu_tag_" + i));
		}
		ViewGroup layout = splash.findViewById(R.id.menu_layout);
		assertEquals("News", slotName(layout, 0));
		assertEquals("Photos", slotName(layout, 1));
		// Slots past the stored menus take names from resources: slot 2 uses menu_name_3 and slot
		// 4 uses menu_name_5.
		assertEquals(app.getString(R.string.menu_name_3), slotName(layout, 2));
		assertEquals(app.getString(R.string.menu_name_5), slotName(layout, 4));
		assertEquals("menu_tag_0", host.getCurrentTabTag());

		layout.getChildAt(1).performClick();
		assertEquals("menu_tag_1", host.getCurrentTabTag());

		Intent tab0 = shadowOf(shadowOf(host).getSpecByTag("menu_tag_0")).getContentAsIntent();
		// The tab's Menu is passed as the serializable extra "k_menu_info".
		assertEquals("news.xml", ((Menu) tab0.getSerializableExtra("k_menu_info")).getFile());
		assertEquals(HomeActivity.class.getName(), tab0.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(HomeActivity.class, tab0).setup().get().findViewById(R.id.home_listview));

		Intent tab4 = shadowOf(shadowOf(host).getSpecByTag("menu_tag_4")).getContentAsIntent();
		assertEquals(MoreActivity.class.getName(), tab4.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(MoreActivity.class, tab4).setup().get().findViewById(R.id.more_about));
	}
}
