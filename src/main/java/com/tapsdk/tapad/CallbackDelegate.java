/*
 * Adapts a task result callback to a configuration callback: it casts each success result to
 * TapAdConfiguration and forwards errors, and with a null delegate both calls do nothing.
 */
package com.tapsdk.tapad;

/**
 * 回调适配器
 */
public final class CallbackDelegate implements TaskRunner.ResultCallback
{
    public final RequestHandler.SuccessCallback delegate;

    public CallbackDelegate(TapAdManager.ConfigCallback delegate){ this.delegate = delegate ;}

    @Override
    public final void onSuccess(Object configuration){
        // The cast runs before the null check, so a result of another type throws
        // ClassCastException even when no delegate is set.
        TapAdConfiguration result = (TapAdConfiguration)configuration;
        if (this.delegate != null){
            this.delegate.onSuccess(result);
        }
    }

    @Override
    public final void onError(Exception exception){
        RequestHandler.SuccessCallback cb = this.delegate;
        if (cb != null){
            cb.onError(exception);
        }
    }
}
