/*
 * Opens the "params_mgr_config" preferences that the update download and the dialog use for their
 * saved values.
 */
package com.wellelor.parameter.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ParamsStore {
    private SharedPreferences prefs;
    @SuppressWarnings("unused")
    private Context context;

    public ParamsStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE);
    }

}
