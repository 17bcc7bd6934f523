package com.velvibex.overseas.micasdk.base;

/**
 * Marker for the views a presenter reports to; the page fragments are the views.
 */
public interface IBaseView {
}
