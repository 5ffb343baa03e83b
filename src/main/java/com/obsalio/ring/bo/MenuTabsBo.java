/*
 * Builds a five-tab bottom menu: each child of the menu layout becomes a TabHost tab whose content
 * is a prepared Intent, and gets its icon and label from MenuDataMgr. The constructor runs init(),
 * which must create the intents before the tabs that use them, and the tabs before anything draws
 * into them. switchPage() is the single path for changing tabs, from code or a click; it moves
 * selection, background, text colour and icon focus from the tab in mCurrentTabIndex to the new
 * one.
 */
package com.obsalio.ring.bo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.dramerix.base.BaseBo;
import cn.dramerix.tools.Log;

import com.obsalio.ring.HomeActivity;
import com.obsalio.ring.MoreActivity;
import com.obsalio.ring.R;
import com.obsalio.ring.datamgr.MenuDataMgr;
import com.obsalio.ring.sqlite.model.Menu;

import java.util.ArrayList;
import java.util.List;

public class MenuTabsBo extends BaseBo{

    private Intent[] intents = new Intent[5];
    private LinearLayout mMenuLayout;
    /**
     * Index of the highlighted tab; it starts at 0, and switchPage() reads it as the old tab
     * before updating it.
     */
    private int mCurrentTabIndex;
    private List<View> menus = new ArrayList<View>(5);
    private TabHost mTabHost;
    private int count;
    
    public MenuTabsBo(Activity activity, TabHost tabhost) {
        super(activity);
        mTabHost = tabhost;
        init();
    }
    
    public void init() {
        setupIntent();
        setupTabs();
        drawMenuIcon();
        drawMenuName();
        switchPage(0);
    }
    
    private void setupTabs(){
        mMenuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        count = mMenuLayout.getChildCount();
        
        if(count == 0){ 
            Log.w("tabs no one.");
        } else {
            View v;
            String tag;
            for(int i=0; i<count; i++){
                v = mMenuLayout.getChildAt(i);
                // Tab i gets tag menu_tag_i and content intents[i], so the order of the layout's
                // children decides which activity each tab opens.
                tag = "menu_tag_" + i;
                v.setTag(tag);
                // Each listener holds its own index, so a click goes through switchPage() just
                // like a call from code.
                v.setOnClickListener(new OnTabSpecClickListener(i));
                mTabHost.addTab(mTabHost.newTabSpec(tag)
                        .setIndicator(tag)
                        .setContent(intents[i]));
                menus.add(v);
            }
        }
    }
    
    private void drawMenuIcon(){
        // Nothing is drawn when setupTabs() found no children.
        if(menus == null || menus.size() == 0) return;
        for(int i=0; i<5; i++){
            // Child 0 of each menu view is its icon and child 1 its label; every icon and label
            // method here relies on that layout.
            ImageView image = (ImageView) ((ViewGroup)menus.get(i)).getChildAt(0);
            image.setImageDrawable(MenuDataMgr.getInstance()
                    .getMenuIcon(mActivity, i));
        }
    }
    
    private void drawMenuName(){
        if(menus == null || menus.size() == 0) return;
        for(int i=0; i<5; i++){
            TextView text = (TextView) ((ViewGroup)menus.get(i)).getChildAt(1);
            text.setText(MenuDataMgr.getInstance().getMenuName(mActivity, i));
        }
    }
    
    public void switchPage(int index) {
        // Out-of-range indexes are ignored, which covers every index when no tabs exist.
        if(index >= menus.size() || index < 0) return;
        String tag = menus.get(index).getTag().toString();
        mTabHost.setCurrentTabByTag(tag);
        // Must run before mCurrentTabIndex changes, since it deselects the tab stored there.
        setCurrentTab(index);
        // Old-tab resets come before new-tab styling: from init(), old and new are both 0, so
        // reversing the order would clear the focus just applied.
        setMenuBackground(mCurrentTabIndex, null);
        setMenuBackground(index, getDrawable(R.drawable.menu_bg_focused));
        setMenuTextColor(mCurrentTabIndex, getColorStateList(R.color.menu_normal));
        setMenuTextColor(index, getColorStateList(R.color.white));
        setMenuIcon(mCurrentTabIndex);
        setMenuIconFocus(index);
        mCurrentTabIndex = index;
    }
    
    /**
     * Sets the menu's background drawable.
     * @param index the menu tab index.
     * @param drawable the background drawable, or null to clear it.
     */
    public void setMenuBackground(int index, Drawable drawable){
        View v = menus.get(index);
        v.setBackgroundDrawable(drawable);
    }
    
    /**
     * Sets Menu's text color state list. 
     * @param index
     * @param colorStateList
     */
    public void setMenuTextColor(int index, ColorStateList colorStateList){
        TextView text = (TextView) ((ViewGroup)menus.get(index)).getChildAt(1);
        text.setTextColor(colorStateList);
    }
    
    /**
     * Sets back the menu icon normal state.
     */
    public void setMenuIcon(int index){
        // Restores the normal icon from MenuDataMgr, undoing setMenuIconFocus().
        ImageView image = (ImageView) ((ViewGroup)menus.get(index)).getChildAt(0);
        image.setImageDrawable(MenuDataMgr.getInstance()
                .getMenuIcon(mActivity, index));
    }
    
    /**
     * Sets up the menu icon focus state.
     */
    public void setMenuIconFocus(int index){
        ImageView image = (ImageView) ((ViewGroup)menus.get(index)).getChildAt(0);
        BitmapDrawable dw;
        // the last tab is the "more" tab
        if(index == 4){
            // Index 4 takes its focus icon from a dedicated MenuDataMgr getter instead of a Menu
            // record.
            dw = MenuDataMgr.getInstance().getMenuMoreIconFocus(mActivity); 
        } else {
            Menu menu = MenuDataMgr.getInstance().getMenu(mActivity, index);
            dw = MenuDataMgr.getInstance().getMenuIconFocusDrawable(menu);
        }
        // A null focus drawable leaves the normal icon that switchPage() set just before.
        if(dw != null){
            image.setImageDrawable(dw);
        }
    }

    /**
     * Gets the menu tabs index of Current. 
     * @return
     */
    public int getCurrentTabIndex(){
        return mCurrentTabIndex;
    }
    
    /**
     * Sets the Menu tab is current.
     * @param index
     */
    public void setCurrentTab(int index){
        if(index >= menus.size() || index < 0) return;
        // Only the selected state changes here; backgrounds, colours and icons are handled by
        // switchPage().
        menus.get(mCurrentTabIndex).setSelected(false);
        menus.get(index).setSelected(true);
    }
    
    /**
     * Sets menu items intent.
     */
    private void setupIntent(){
        // The first four tabs open HomeActivity, each carrying its Menu under k_menu_info; the
        // fifth opens MoreActivity with no extra.
        intents[0] = new Intent(mActivity, HomeActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intents[0].putExtra("k_menu_info", 
                MenuDataMgr.getInstance().getMenu(mActivity, 0));
        
        intents[1] = new Intent(mActivity, HomeActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intents[1].putExtra("k_menu_info", 
                MenuDataMgr.getInstance().getMenu(mActivity, 1));
        
        intents[2] = new Intent(mActivity, HomeActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intents[2].putExtra("k_menu_info", 
                MenuDataMgr.getInstance().getMenu(mActivity, 2));
        
        intents[3] = new Intent(mActivity, HomeActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intents[3].putExtra("k_menu_info", 
                MenuDataMgr.getInstance().getMenu(mActivity, 3));
        
        intents[4] = new Intent(mActivity, MoreActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
    
    /**
     * One instance is created per tab in setupTabs().
     */
    class OnTabSpecClickListener implements View.OnClickListener{
        private int index;
        
        public OnTabSpecClickListener(int index){
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switchPage(index);
        }
    }
}
