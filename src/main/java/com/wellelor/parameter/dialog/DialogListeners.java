/*
 * Container for dialog callback interfaces; each callback receives the clicked view.
 */
package com.wellelor.parameter.dialog;

import android.view.View;

/**
 * 对话框监听
 */
public class DialogListeners {

    public interface UpdateDialogListener {
        void onConfirm(View view);

        void onCancel(View view);
    }
}
