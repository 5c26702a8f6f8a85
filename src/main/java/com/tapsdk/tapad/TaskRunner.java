/*
 * Runs background work and delivers results on the main thread. submit wraps a TaskExecutor future
 * in a TaskHandle. chain waits for an earlier future on the single "TapAd-Callback" thread, then
 * runs the function on TaskExecutor and completes a SettableFuture. enqueue also waits on that
 * same thread, so chain waits and deliveries run one at a time in submission order, and one long
 * wait holds up all the rest. A SettableFuture keeps its first outcome, whether value or error,
 * sets it under its lock and wakes every waiter.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunner {

    public interface Function<T, R> {
        R apply(T input);
    }

    /**
     * 单线程 executor，用于注册链式调用时的异步运行.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread t = new Thread(runnable, "TapAd-Callback");
        t.setDaemon(true);
        return t;
    });
    // 主线程 Handler，用于将结果回调切换到主线程
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> TaskHandle<T> submit(Callable<T> callable) {
        return new TaskHandle<>(TaskExecutor.submit(callable));
    }

    public static <T, R> TaskHandle<R> chain(Future<T> previous, Function<T, R> function) {
        SettableFuture<R> result = new SettableFuture<>();
        // async is true here, so the function runs through TaskExecutor.execute once previous is
        // done.
        executor.execute(() -> waitAndApply(previous, true, function, result));
        return new TaskHandle<>(result);
    }


    /**
     * Sets result to the function's output, or records the exception or error as its error; the
     * done check keeps whichever outcome came first.
     */
    public static <T, R> R applyValue(Function<T, R> function, T value, SettableFuture<R> result) {
        try {
            R output = function.apply(value);
            result.setResult(output);
            return output;
        } catch (Throwable e) {
            synchronized (result.lock) {
                if (!result.done) {
                    result.error = e;
                    result.done = true;
                    result.lock.notifyAll();
                }
            }
            // Rethrowing compiles because apply declares no checked exceptions, so only unchecked
            // exceptions and errors reach here.
            throw e;
        }
    }

    public static <T, R> void waitAndApply(Future<T> previous, boolean async, Function<T, R> function, SettableFuture<R> result) {
        try {
            // Blocks the single executor thread until previous finishes or fails.
            T value = previous.get();
            if (async) {
                TaskExecutor.execute(() -> applyValue(function, value, result));
            } else {
                // On this branch TaskExecutor.submit captures any rethrown exception in a Future
                // that is discarded; the error has already been stored in result.
                TaskExecutor.submit(() -> applyAndSet(function, value, result));
            }
        } catch (Exception e) {
            synchronized (result.lock) {
                if (!result.done) {
                    // previous's own failure, not get's ExecutionException around it
                    result.error = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
                    result.done = true;
                    result.lock.notifyAll();
                }
            }
        }
    }


    /**
     * Same steps as applyValue: set the output, or record the first failure and rethrow it.
     */
    public static <T, R> R applyAndSet(Function<T, R> function, T value, SettableFuture<R> result) {
        try {
            R output = function.apply(value);
            result.setResult(output);
            return output;
        } catch (Throwable e) {
            synchronized (result.lock) {
                if (!result.done) {
                    result.error = e;
                    result.done = true;
                    result.lock.notifyAll();
                }
            }
            throw e;
        }
    }

    /**
     * 后台任务句柄，支持同步 {@link #getResult()} 和异步 {@link #enqueue(ResultCallback)} 两种读取方式。
     */
    public static final class TaskHandle<T> {
        public final Future<T> future;
        // 标记当前任务是否已被取消
        public final AtomicBoolean cancelled = new AtomicBoolean(false);

        public TaskHandle(Future<T> future) {
            this.future = future;
        }

        /**
         * 异步读取结果，读取完成后自动在主线程返回.
         *
         * @param callback 结果回调，支持成功/失败两种结果
         */
        public void enqueue(ResultCallback<T> callback) {
            // 若任务已取消，通过主线程分发错误回调
            if (cancelled.get()) {
                // Called on the main thread, the error callback runs immediately inside enqueue;
                // on any other thread it is posted to mainHandler.
                Runnable cancelledTask = () -> callback.onError(new IllegalStateException("Task was cancelled"));
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    cancelledTask.run();
                } else {
                    mainHandler.post(cancelledTask);
                }
                return;
            }

            // deliver blocks in getResult, so it runs on the executor thread, never on the
            // caller's thread.
            executor.execute(() -> deliver(callback));
        }

        private void deliver(ResultCallback<T> callback) {
            try {
                // getResult() 可能阻塞，在后台线程执行
                T result = getResult();
                // The flag is checked again after the wait, so a task cancelled during the wait
                // delivers nothing, whether it succeeded or failed.
                if (!cancelled.get() && callback != null) {
                    Runnable runnable = () -> callback.onSuccess(result);
                    // deliver runs on the executor thread, not the main looper, so here the
                    // callback is in practice always posted.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        runnable.run();
                    } else {
                        mainHandler.post(runnable);
                    }
                }
            } catch (final Exception e) {
                if (!cancelled.get() && callback != null) {
                    Runnable runnable = () -> callback.onError(e);
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        runnable.run();
                    } else {
                        mainHandler.post(runnable);
                    }
                }
            }
        }

        /**
         * 同步阻塞读取任务结果，任务未完成时当前线程等待.
         */
        public T getResult() throws Exception {
            // 若任务已取消，直接抛出异常
            if (cancelled.get()) {
                throw new IllegalStateException("Task was cancelled");
            }
            try {
                return future.get();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // A cause that is an Exception is thrown unchanged; an Error or other Throwable is
                // wrapped in a new Exception.
                throw cause instanceof Exception ? (Exception) cause : new Exception(cause);
            }
        }

    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }

    /**
     * A Future completed by hand: cancel always returns false and isCancelled is always false, so
     * the only way to complete it is a result or an error.
     */
    public static final class SettableFuture<V> implements Future<V> {
        public volatile V result;
        public volatile Throwable error;
        public volatile boolean done = false;
        public final Object lock = new Object();

        public void setResult(V value) {
            synchronized (lock) {
                if (!done) {
                    this.result = value;
                    this.done = true;
                    lock.notifyAll();
                }
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            synchronized (lock) {
                // The loop guards against spurious wakeups; done is set only under lock, together
                // with notifyAll.
                while (!done) {
                    lock.wait();
                }
                if (error != null) {
                    // The error is wrapped in ExecutionException, which getResult and waitAndApply
                    // unwrap again.
                    throw new ExecutionException(error);
                }
                return result;
            }
        }

        @Override
        public V get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            synchronized (lock) {
                // Waits until done or the timeout has passed, wakeups before either included; a
                // timeout of zero or less does not wait.
                long deadline = System.nanoTime() + unit.toNanos(timeout);
                for (long left = unit.toNanos(timeout); !done && left > 0; left = deadline - System.nanoTime()) {
                    TimeUnit.NANOSECONDS.timedWait(lock, left);
                }
                // For example, with a timeout of 0 the loop body never runs, so this throws unless
                // the future is already done.
                if (!done) {
                    throw new TimeoutException();
                }
                if (error != null) {
                    throw new ExecutionException(error);
                }
                return result;
            }
        }
    }
}
