/*
 * Reports a clicked list item with its position, view and item.
 */
package com.velvibex.baselib.view.callback;

import android.view.View;

public interface OnItemClick<T> {
    void onClick(int position, View view, T item);
}
