/*
 * Hands a list item's position, view and item to onDel.
 */
package com.velvibex.baselib.view.callback;

import android.view.View;

public interface OnItemDel<T> {
    void onDel(int position, View view, T item);
}
