package com.velvibex.baselib.view.tool;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops every white space character typed or pasted into the field.
 */
public class InputFilterSpace implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char ch = source.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(ch);
            }
        }
        // null keeps the input unchanged.
        return kept;
    }
}
