package com.velvibex.overseas.micasdk.sdk.base;

import com.velvibex.baselib.sdk.IBaseMicaSDK;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;

/**
 * 基础sdk需实现的接口，其中包含海外sdk特有的功能
 */
public interface IOverseasBaseMicaSDK extends IBaseMicaSDK {

    /**
     * 海外sdk通用的方法： sdk语言切换
     *
     * @param key 语言key
     */
    void changeSDKLanguage(String key);

    /**
     * 海外sdk通用的方法： 打开应用评分界面
     *
     * @param listener 打开的结果回调 IOnAppReviewChoice
     */
    void appReview(IOnAppReviewChoice listener);
}
