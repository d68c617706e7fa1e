/*
 * Shows an upgrade prompt on the titled base activity, with a button that launches a separate shop
 * app and then closes the screen; on creation it stores the online-config value MinVersion as an
 * integer in private preferences. The screen finishes itself on every pause, so it does not stay
 * in the back stack.
 */
package com.wellelor.lib.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.wellelor.lib.ResourceIds;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * 通用升级界面
 */
public class UpgradeActivity extends BaseActivity {
    private Button marketButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.umeng_onlineconfig);
        setTitle("温馨提示");
        // Button开启商城
        marketButton = (Button) findViewById(ResourceIds.ViewIds.intent_market);
        marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开商城
                openShop(UpgradeActivity.this);

            }
        });
        // 保存在线配置的最低版本
        String value = OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "MinVersion");
        try {
            Log.i("UpgradeDebug", "value = " + value);
            getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE).edit()
                    .putInt("version", Integer.valueOf(value)).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openShop(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.wellelor.shop", "com.wellelor.shop.BaoYiShopActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            context.startActivity(intent);
        } catch (Exception ex) {
        } finally {
            // 停止当前activity
            finish();
        }
    }

    @Override
    protected void onPause() {
        finish();
        super.onPause();
    }

}
