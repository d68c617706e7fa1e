/*
 * Builds toasts from a custom layout holding text and an optional image, placed centered
 * vertically. makeText is the text-only form and passes a null bitmap to makeWithImage.
 */
package com.wellelor.lib.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.lib.ResourceIds;

public class CustomToast extends Toast {


    public static Toast makeWithImage(Context context, Bitmap bitmap, CharSequence text, int duration) {
        Toast result = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//通过 LayoutInflater 把布局解析成一个 View 对像树
        View view = inflater.inflate(ResourceIds.LayoutIds.custom_toast, null);//custom_toast 为自定义的 layout
        TextView textView = (TextView) view.findViewById(ResourceIds.ViewIds.custom_textview);
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.ViewIds.custom_iamgeview);
        // A null bitmap hides the image view so only the text takes space.
        if (bitmap == null) {
            imageView.setVisibility(View.GONE);
        } else
            imageView.setImageBitmap(bitmap);
        textView.setText(text);
        result.setView(view);
        result.setDuration(duration);
        // Centers vertically with zero x and y offsets; no horizontal gravity flag is given.
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        return result;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Same layout and placement as makeWithImage, with the image hidden.
        return CustomToast.makeWithImage(context, null, text, duration);
    }

    protected CustomToast() {
        super(null);
    }

}
