/*
 * Supplies the menu entries, icons and names, preferring menu data stored in SQLite and falling
 * back to bundled resources for each position. Menus are loaded lazily from the database on first
 * access. refresh replaces them in memory and ignores empty input, so an existing list is not
 * wiped. Icons are read from SD-card files named by the MD5 of each menu's icon string, and the
 * about link is cached until a refresh clears it.
 */
package com.obsalio.ring.datamgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.dramerix.base.DataManager;
import cn.dramerix.tools.MD5;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.R;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.entity.MenuEntity;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.sqlite.service.MenuService;
import com.obsalio.ring.util.MenuUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuDataMgr extends DataManager {

    public static MenuDataMgr mInstance = new MenuDataMgr();

    public static MenuDataMgr getInstance() {
        if (null == mInstance) {
            mInstance = new MenuDataMgr();
        }

        return mInstance;
    }

    /**
     * Parallel five-entry fallback tables: index i gives the bundled icon and name for menu
     * position i, and their length caps the positions that getMenuIcon and getMenuName accept.
     */
    public static final int[] drawables = new int[] { R.drawable.icon_menu_1, R.drawable.icon_menu_2,
            R.drawable.icon_menu_3, R.drawable.icon_menu_4, R.drawable.icon_menu_5 };
    public static final int[] names = new int[] { R.string.menu_name_1, R.string.menu_name_2, R.string.menu_name_3,
            R.string.menu_name_4, R.string.menu_name_5 };

    private List<Menu> menus = new ArrayList(4);
    private String aboutUrl;

    /**
     * Becomes true only after a non-empty database read, so until the table has rows every getMenu
     * or getMenus call queries SQLite again.
     */
    private boolean loadSuccess = false;

    public void loadDataSqlite(Context context) {
        MenuService service = MenuService.newInstance(context);
        List<Menu> tempList = service.findAll();

        if (tempList != null && tempList.size() > 0) {
            refresh(context, tempList);
            loadSuccess = true;
        }
    }

    public void saveDataSqlite(Context context, List<Menu> tempList) {
        if (tempList == null || tempList.size() == 0) {
            return;
        }

        MenuService service = MenuService.newInstance(context);
        for (Menu menu : tempList) {
            service.saveOrUpdate(menu);
        }
    }

    public void refresh(Context context, List<Menu> tempList) {
        if (tempList == null || tempList.size() == 0) {
            return;
        }

        // Clear and add run under one lock, so two refresh calls cannot interleave and leave a
        // mixed list.
        synchronized (menus) {
            menus.clear();
            menus.addAll(tempList);
        }

    }

    public void refresh(Context context, MenuEntity entity) {
        if (entity != null) {
            MenuUtil.saveAbout(context, entity.getAbout());
            aboutUrl = null; // getAboutUrl rereads the new link

            // Menus from the entity replace only the in-memory list; saving them to SQLite is done
            // by saveDataSqlite.
            refresh(context, entity.getMenus());
        }

    }

    public Drawable getMenuIcon(Context context, int position) {
        Drawable icon = null;
        if (position < drawables.length) {
            Menu menu = getMenu(context, position);
            if (menu != null) {
                icon = getMenuIconDrawable(menu);
            }
            // Example: at position 2, a missing or undecodable icon file falls back to
            // icon_menu_3; positions 5 and up return null.
            if (icon == null) {
                icon = context.getResources().getDrawable(drawables[position]);
            }
        }
        return icon;
    }

    public String getMenuName(Context context, int position) {
        String name = "";

        if (position < names.length) {
            Menu menu = getMenu(context, position);
            if (menu != null) {
                name = menu.getName();
            }

            // A stored blank name also falls back, so position 0 with an empty name shows
            // menu_name_1; positions past the table return an empty string.
            if (StringUtil.isEmpty(name)) {
                name = context.getString(names[position]);
            }
        }
        return name;
    }

    public Menu getMenu(Context context, int position) {
        Menu menu = null;
        if (!loadSuccess) {
            loadDataSqlite(context);
        }
        if (menus != null && position < menus.size()) {
            menu = menus.get(position);
        }
        return menu;
    }

    public List<Menu> getMenus(Context context) {
        if (!loadSuccess) {
            loadDataSqlite(context);
        }
        // Returns the live list, which later refresh calls clear and refill in place.
        return menus;
    }

    public String getAboutUrl(Context context) {
        if (StringUtil.isEmpty(aboutUrl)) {
            aboutUrl = MenuUtil.getAbout(context);
        }
        return aboutUrl;
    }

    public BitmapDrawable getMenuIconDrawable(Menu menu) {
        BitmapDrawable d = null;
        if (menu != null && !StringUtil.isEmpty(menu.getIcon())) {
            // Each icon file in SDCARD_MENU_DIR is named by the MD5 of the icon string. decodeFile
            // returns null for a missing or unreadable file, and null is then returned to the
            // caller.
            String iconName = MD5.getMD5Str(menu.getIcon());
            Bitmap b = BitmapFactory.decodeFile(Config.SDCARD_MENU_DIR + iconName);
            if (b != null) {
                d = new BitmapDrawable(b);
            }
        }
        return d;
    }

    public BitmapDrawable getMenuIconFocusDrawable(Menu menu) {
        BitmapDrawable d = null;
        if (menu != null && !StringUtil.isEmpty(menu.getIcon2())) {
            // Same lookup as getMenuIconDrawable, but keyed on icon2.
            String iconName = MD5.getMD5Str(menu.getIcon2());
            Bitmap b = BitmapFactory.decodeFile(Config.SDCARD_MENU_DIR + iconName);
            if (b != null) {
                d = new BitmapDrawable(b);
            }
        }
        return d;
    }

    public BitmapDrawable getMenuMoreIconFocus(Context context) {
        // Always uses the bundled pressed icon; no SD-card lookup is made here.
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_5_pressed);
        return new BitmapDrawable(b);
    }

    public void deleteMenuIcon() {
        File file = new File(Config.SDCARD_MENU_DIR);
        if (file != null && file.exists()) {
            // Only files directly inside the directory are removed, and the directory itself
            // stays; File.delete does not remove a non-empty subdirectory.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }
}
