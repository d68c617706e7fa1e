/*
 * Reports the boolean outcome of an update check to its caller.
 */
package com.wellelor.parameter.callback;

/**
 * 检查升级结果回调
 */
public interface UpdateCallback {
    void onUpdateChecked(boolean hasUpdate);
}
