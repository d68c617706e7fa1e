/*
 * Gives activities a shared frame: onCreate installs a base layout holding a title area and a
 * content area, then puts a TitleBar view into the title area. Subclass calls to setContentView
 * are redirected into the content area instead of replacing the whole window, and title,
 * back-button and menu calls are forwarded to the TitleBar. Subclasses must call super.onCreate
 * before setContentView or any title method, because the fields these use are filled there.
 */
package com.wellelor.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellelor.lib.ResourceIds;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.title.TitleBar;

/**
 * Activity基类（显示标题栏）
 */
public class BaseActivity extends UmengActivity {

    protected LayoutInflater inflater;
    private BaseActivity self;
    private LinearLayout contentLayout;
    private LinearLayout titleTop;//处理标题栏的布局
    private LinearLayout titleInterior;//没有处理的
    private RelativeLayout upLayout;
    private View titleLine;//标题的line

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, which is why it
        // comes ahead of super.onCreate and the base layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Goes to the superclass directly because the overridden setContentView would try to
        // insert into contentLayout, which is not looked up yet.
        super.setContentView(ResourceIds.LayoutIds.base_activity);
        initViews();
        // initViews must run first, since showTitleBar uses titleInterior, titleTop, titleLine and
        // titleBar.
        setupViews();

    }

    private void initViews() {

        contentLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.base_content);
        titleTop = (LinearLayout) findViewById(ResourceIds.ViewIds.base_title_top);
        titleInterior = (LinearLayout) findViewById(ResourceIds.ViewIds.base_title_interior);
        titleLine = findViewById(ResourceIds.ViewIds.base_title_line);
        upLayout = (RelativeLayout) findViewById(ResourceIds.ViewIds.base_up);
        self = this;
        inflater = LayoutInflater.from(self);
        titleBar = new TitleBar(this);
    }

    public void setupViews() {
        //显示自定义标题
        showTitleBar();
    }

    /**
     * 使用自定义标题
     */
    public void showTitleBar() {
        titleInterior.setVisibility(View.GONE);
        titleTop.setVisibility(View.VISIBLE);
        titleLine.setVisibility(View.VISIBLE);
        titleTop.addView(titleBar.getView());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent, so the layout root's own layout params are not kept;
        // setContentView(View) replaces them with match-parent.
        setContentView(inflater.inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        contentLayout.addView(view);
    }

    public void setContentViewScorll(View view) {

    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        titleBar.setTitle(charSequence);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource to text and goes through setTitle(CharSequence), so an empty
        // string leaves the current title unchanged.
        setTitle(getString(resId));
    }

    public void enableBackButton() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.onBackPressed();
            }
        });
    }


    public void setBackClickListener(View.OnClickListener l) {
        titleBar.setBackClickListener(l);
    }

    public void setMenus(MenuBean... menus) {
        titleBar.setMenus(menus);
    }
}
