/*
 * Two-button dialog built from a shared layout. The constructor fills in the title and message and
 * wires both buttons to the dialog itself, which passes taps on to an optional listener. Button
 * labels can be replaced after construction through the two text setters.
 */
package com.wellelor.parameter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellelor.lib.ResourceIds;

/**
 * 升级对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private TextView confirmText;
    private TextView cancelText;
    private DialogListeners.UpdateDialogListener listener;

    public UpdateDialog(Context context, String title, String message) {
        super(context);
        // 布局自带标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must come before findViewById, because the views exist only once the
        // layout is inflated.
        setContentView(ResourceIds.LayoutIds.dialog_general_base);
        ((TextView) findViewById(ResourceIds.ViewIds.dialog_base_title_name)).setText(title);
        ((TextView) findViewById(ResourceIds.ViewIds.dialog_base_content)).setText(message);
        confirmText = (TextView) findViewById(ResourceIds.ViewIds.dialog_base_confirm);
        cancelText = (TextView) findViewById(ResourceIds.ViewIds.dialog_base_cancel);
        confirmText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    public void setPositiveText(String text) {
        confirmText.setText(text);
    }

    public void setNegativeText(String text) {
        cancelText.setText(text);
    }

    public void setListener(DialogListeners.UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Only the two buttons are registered, so any view other than the confirm text is treated
        // as cancel. Nothing here dismisses the dialog, so with no listener a tap does nothing and
        // the dialog stays open.
        if (v == confirmText) {
            listener.onConfirm(v);
        } else {
            listener.onCancel(v);
        }
    }
}
