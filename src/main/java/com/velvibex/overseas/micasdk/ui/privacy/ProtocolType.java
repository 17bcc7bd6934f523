package com.velvibex.overseas.micasdk.ui.privacy;

/**
 * The agreement pages under the account base URL (InterfaceImplHelper.showFullScreenWebView).
 */
public enum ProtocolType {
    AGREEMENT_PROTOCOL,
    PRIVACY_PROTOCOL
}
