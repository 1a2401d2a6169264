/*
 * Lets a test block until either callback method has fired, then read result or error.
 */
package com.quadatra.voice.lib;

import com.lib.commonlib.http.HttpRequestCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A callback that keeps what it was handed, for a caller that waits on another thread's answer. */
public class Answer<T> implements HttpRequestCallback<T> {
    /**
     * A count of one opens the latch on the first callback; later callbacks only overwrite the
     * fields.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * volatile, together with the latch's happens-before ordering, makes writes made on the
     * callback thread visible to the waiting thread.
     */
    public volatile T result;
    public volatile Exception error;

    @Override
    public void onResult(T t) {
        result = t;
        done.countDown();
    }

    @Override
    public void onError(Exception e) {
        error = e;
        done.countDown();
    }

    public Answer<T> await() throws InterruptedException {
        // The 20-second bound turns a missing answer into a test failure instead of a hang.
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("no answer");
        }
        return this;
    }
}
