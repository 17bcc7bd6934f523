package com.velvibex.cs.repository.upload;

/**
 * Handed to an uploader that needs setting up first. SDKServerUpload needs none and ignores it.
 */
public interface OnInitCallback {
}
