/*
 * Specializes the generic spinner adapter to CustemObject items, passing the context to its
 * constructor.
 */
package com.rallerel.longer.spinermenu;

import android.content.Context;

/**
 * @function 自定义Adapter
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {
    public CustemSpinerAdapter(Context context) {
        super(context);
    }
}
