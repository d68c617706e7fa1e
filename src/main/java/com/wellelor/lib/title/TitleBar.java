/*
 * Builds the shared title bar view from a layout and lets an activity set its text, back button
 * and a row of menu items. The host activity adds getView() into its own layout, while TitleBar
 * keeps references to the inner views. setMenus rebuilds the menu row and numbers each item by
 * position; click and long-click listeners receive that number and are looked up at event time, so
 * they may be set before or after the menus.
 */
package com.wellelor.lib.title;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellelor.lib.ResourceIds;
import com.wellelor.lib.beans.MenuBean;

/**
 * 公用标题栏控件类
 */
public class TitleBar {

    private Activity activity;

    private View titleView;
    private RelativeLayout background;
    private TextView titleText;
    private LinearLayout backLayout;
    private ImageView backImage;
    private LinearLayout refreshLayout;
    private ImageView refreshIcon;
    private LinearLayout menuBar;
    private OnMenuClickListener menuClickListener;
    private OnMenuLongClickListener menuLongClickListener;

    public TitleBar(Activity context) {
        this.activity = context;
        initViews();
    }

    private void initViews() {

        titleView = LayoutInflater.from(activity).inflate(ResourceIds.LayoutIds.base_title, null);

        // Height comes from the title_height dimension; menu items use the same value so they
        // match the bar.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.title_height));
        titleView.setLayoutParams(params);

        background = (RelativeLayout) titleView.findViewById(ResourceIds.ViewIds.title_background);
        titleText = (TextView) titleView.findViewById(ResourceIds.ViewIds.title_name);
        backImage = (ImageView) titleView.findViewById(ResourceIds.ViewIds.title_back_image);
        refreshIcon = (ImageView) titleView.findViewById(ResourceIds.ViewIds.title_refresh_icon);
        backLayout = (LinearLayout) titleView.findViewById(ResourceIds.ViewIds.title_back_layout);
        menuBar = (LinearLayout) titleView.findViewById(ResourceIds.ViewIds.title_bar);
        refreshLayout = (LinearLayout) titleView.findViewById(ResourceIds.ViewIds.title_refresh);

    }

    public View getView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        // Null or empty text is ignored, so the previous title stays shown.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public void setBackIcon(int icon, String semanticsText) {
        // Both this and setBackClickListener make the back area visible; neither hides it again.
        backLayout.setVisibility(View.VISIBLE);
        backImage.setImageResource(icon);
        backImage.setContentDescription(semanticsText);
    }

    public void setBackClickListener(View.OnClickListener l) {
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(l);
    }

    /**
     * 添加菜单
     */
    public void setMenus(MenuBean... menus) {
        // Old items are removed first, so each call replaces the whole row; calling with no
        // arguments just empties it.
        menuBar.removeAllViews();
        //将参数按顺序上标
        for (int i = 0; i < menus.length; i++) {
            // Overwrites whatever id the bean had with its index, so for setMenus(a, b) a gets 0
            // and b gets 1, and those are the ids the listeners report.
            menus[i].setId(i);
            menuBar.addView(createMenuItem(menus[i]));
        }
    }

    private View createMenuItem(final MenuBean menu) {

        View menuView = LayoutInflater.from(activity).inflate(ResourceIds.LayoutIds.title_bar_item, null);
        //设置Menu的LayoutParams,居中
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                activity.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.title_height));
        params.gravity = Gravity.CENTER;
        menuView.setLayoutParams(params);

        final ImageView icon = (ImageView) menuView.findViewById(ResourceIds.ViewIds.bar_icon);
        TextView name = (TextView) menuView.findViewById(ResourceIds.ViewIds.bar_name);

        // -1 means no icon; the icon view then stays as the layout defines it.
        if (menu.getIcon() != -1) {
            icon.setImageResource(menu.getIcon());
            icon.setVisibility(View.VISIBLE);
        }
        // 0 means keep the layout's text color; any other value is read as a color resource.
        if (menu.getColorId() != 0) {
            name.setTextColor(activity.getResources().getColor(menu.getColorId()));
        }
        if (!TextUtils.isEmpty(menu.getTitle())) {
            name.setText(menu.getTitle());
            name.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(menu.getDescription())) {
            menuView.setContentDescription(menu.getDescription());
        }
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read on each click, so a later setOnMenuClickListener
                // applies to items already built; with none set, clicks do nothing.
                if (menuClickListener != null) {
                    menuClickListener.onMenuItemClick(v, menu.getId());
                }
            }
        });
        menuView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (menuLongClickListener != null) {
                    menuLongClickListener.onMenuItemLongClick(v, menu.getId());
                }
                // Returning false leaves the long press unconsumed, so the item's click listener
                // can still fire when the finger lifts.
                return false;
            }
        });
        return menuView;
    }

    public void setOnMenuClickListener(OnMenuClickListener l) {
        // Installing a menu click listener also hides the refresh area.
        refreshLayout.setVisibility(View.GONE);
        this.menuClickListener = l;
    }

    /**
     * 长按监听
     */
    public void setOnMenuLongClickListener(OnMenuLongClickListener l) {
        this.menuLongClickListener = l;
    }

    /**
     * 点击监听事件
     */
    public interface OnMenuClickListener {
        public void onMenuItemClick(View v, int id);
    }

    /**
     * 长按监听事件
     */
    public interface OnMenuLongClickListener {
        public void onMenuItemLongClick(View v, int id);
    }


}
