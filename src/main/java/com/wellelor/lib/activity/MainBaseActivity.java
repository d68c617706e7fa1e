package com.wellelor.lib.activity;

import android.os.Bundle;

/**
 * 主界面Activity基类（启动时验证授权、检测升级和更新）
 */
public class MainBaseActivity extends BaseActivity {

    /**
     * debug is handed to checkVerification, which verifies only when it is false.
     */
    protected void onCreate(Bundle savedInstanceState, boolean debug) {
        super.onCreate(savedInstanceState);
        checkVerification(debug);
        checkUpgrade();
        checkParameters();
    }

}
