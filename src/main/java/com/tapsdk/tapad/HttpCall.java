/*
 * Tracks the outcome of one HTTP call through volatile flags that several threads can read and
 * set. handleException sorts an IOException into timeout, protocol, closed, route or generic I/O
 * failure. isTerminated reports whether any of these, or cancellation, has happened. FailedCall
 * starts out already failed and has no request.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketException;
import java.util.Objects;

public class HttpCall {
    public final CallRequest request;

    public String tag;

    /**
     * Once this is set, handleException ignores all further exceptions.
     */
    public volatile boolean canceled;
    public volatile boolean closed;
    /**
     * Holds the last recorded exception; a close signal records none.
     */
    public volatile IOException exception;
    public volatile boolean ioFailed;
    public volatile boolean protocolError;
    public volatile boolean routeFailed;
    public volatile boolean timedOut;

    public static final class FailedCall extends HttpCall {
        public FailedCall(IOException exception) {
            // Has no request, so getRequest on it throws.
            super(null);
            this.recordFailure(exception);
        }
    }

    /**
     * Branches are checked in order, so an exception matching several takes the first.
     * CanceledError.SIGNAL is ignored, and anything unmatched, including SocketException, counts
     * as an I/O failure.
     */
    public final void handleException(IOException exception) {
        if (!this.canceled) {
            if (exception instanceof TimeoutIOException) {
                this.timedOut = true;
                this.exception = exception;
                return;
            } else if (exception instanceof ProtocolIOException) {
                this.protocolError = true;
                this.exception = exception;
                return;
            } else if (exception == ClosedException.SIGNAL) {
                this.closed = true;
                return;
            } else if (exception instanceof RouteFailedException) {
                this.routeFailed = true;
                this.exception = exception;
                return;
            } else if (exception != CanceledError.SIGNAL) {
                this.recordFailure(exception);
                if (!(exception instanceof SocketException)) {
                    Objects.toString(exception);
                    return;
                }
                return;
            } else {
                return;
            }
        }
        return;
    }

    public final void recordFailure(IOException iOException) {
        this.ioFailed = true;
        this.exception = iOException;
    }

    public final boolean isTerminated() {
        return this.timedOut || this.canceled || this.protocolError || this.ioFailed || this.closed || this.routeFailed;
    }

    public HttpCall(@NonNull CallRequest callRequest) {
        this.request = callRequest;
    }

    public final @NonNull CallRequest getRequest() {
        CallRequest callRequest = this.request;
        if (callRequest != null) {
            return callRequest;
        }
        // Thrown for a call built without a request, such as FailedCall.
        throw new IllegalArgumentException();
    }
}
