package com.velvibex.overseas.micasdk.ui.appreview;

/**
 * The user's choice on the app review page.
 */
public interface IOnAppReviewChoice {
    void onChoiceCustomServer();

    void onToGoogleReviewApi();

    void onClose();
}
