/*
 * Gives fragment-hosting activities the same frame as the plain-activity base: onCreate installs
 * the base layout with title and content areas and adds a TitleBar view to the title area, and
 * setContentView calls place the subclass layout inside the content area. This class reports
 * onResume and onPause to UmengStatistics itself, as it does not extend UmengActivity. Title text
 * goes to the TitleBar, and super.onCreate must run before setContentView or setTitle.
 */
package com.wellelor.lib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellelor.lib.ResourceIds;
import com.wellelor.lib.title.TitleBar;
import com.wellelor.lib.umeng.UmengStatistics;

/**
 * FragmentActivity基类
 *
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected LayoutInflater inflater;
    private BaseFragmentActivity self;
    private LinearLayout contentLayout;
    private LinearLayout titleTop;//处理标题栏的布局
    private LinearLayout titleInterior;//没有处理的
    private RelativeLayout upLayout;
    private View titleLine;//标题的line

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, so it precedes the base layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Calls the superclass version so the base frame fills the window; the override below
        // needs contentLayout, which is only found after this.
        super.setContentView(ResourceIds.LayoutIds.base_activity);
        initViews();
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
     * 使用自定义的标题
     */
    public void showTitleBar() {
        titleInterior.setVisibility(View.GONE);
        titleTop.setVisibility(View.VISIBLE);
        titleLine.setVisibility(View.VISIBLE);
        //标题上显示信息
        titleTop.addView(titleBar.getView());
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Each added view fills the content area; views from repeated calls stack inside the same
        // LinearLayout rather than replacing each other.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        contentLayout.addView(view);
    }

    public void setContentViewScorll(View view) {

    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // Null or empty text is ignored by TitleBar, leaving the previous title shown.
        titleBar.setTitle(charSequence);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatistics.onPause(this);
    }

}
