/*
 * Carries the outcome of an asynchronous request: onResult gets the parsed answer and onError gets
 * the failure.
 */
package com.lib.commonlib.http;

public interface HttpRequestCallback<T> {
    void onResult(T t);

    void onError(Exception e);
}
