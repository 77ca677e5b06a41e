/*
 * Specializes the generic spinner adapter to plain String items, passing the context to its
 * constructor.
 */
package com.rallerel.longer.spinermenu;

import android.content.Context;

/**
 * @function 简单Adapter
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context) {
        super(context);
    }

}
