/*
 * Reports each resume and pause to UmengStatistics and offers three on-demand checks: a
 * verification run, a parameter update check, and an app upgrade check that can send the user to
 * an upgrade screen and close this one.
 */
package com.wellelor.lib.activity;

import android.app.Activity;

import com.wellelor.lib.umeng.DetectionUpgrade;
import com.wellelor.lib.umeng.UmengStatistics;
import com.wellelor.parameter.UpdateChecker;
import com.wellelor.verify.VerifyManager;

/**
 * 增加UMeng的
 */
public class UmengActivity extends Activity {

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

    public void checkVerification(boolean isEnable) {
        // Verification runs only when the flag is false; true skips it.
        if (!isEnable) {
            new VerifyManager(this).verify();
        }
    }

    public void checkParameters() {
        new UpdateChecker(getActivity()).checkUpdate();
    }

    /**
     * 检测App更新
     */
    public void checkUpgrade() {
        new DetectionUpgrade(this, 1, new DetectionUpgrade.OnUpgradeListener() {
            @Override
            public void onChecked(boolean hasUpgrade) {
                // When an upgrade is available the upgrade screen is started and this activity
                // finished, so Back does not return to it.
                if (hasUpgrade) {
                    // 启动Activity
                    DetectionUpgrade.intentUpgradeActivity(UmengActivity.this.getActivity());
                    UmengActivity.this.finish();
                }
            }
        });


    }

    public Activity getActivity() {
        return this;
    }

}
