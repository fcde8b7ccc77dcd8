package com.garrolix.libs.java.listeners;

/**
 * Result of an asynchronous load: whether it worked, and its data (or an error value).
 */
public interface OnLoadDataCallback<T> {

    void onLoadData(boolean success, T data);
}
