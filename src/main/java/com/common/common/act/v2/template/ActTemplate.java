/*
 * Base template whose default for every callback is to call intercept.proceed() and return its
 * value, so an empty subclass behaves like the plain Activity. A subclass overrides only the
 * callbacks it needs. It can run code before or after proceed, skip it, or replace the boolean
 * result of an input method. notifyState is the template's one channel back to the host and lasts
 * from setNotifyState until onDetachedFromActivity.
 */
package com.common.common.act.v2.template;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import callback.Intercept;
import callback.NotifyState;

/**
 * A page that ActHost drives from the host Activity's callbacks. Each callback runs the
 * Activity's own implementation through the intercept unless a template overrides it. Templates
 * are created by reflection, so subclasses need a public no-arg constructor.
 */
public abstract class ActTemplate {
    /**
     * Null until setNotifyState runs and again after detachment, so subclasses must check it
     * before calling onComplete, onContentLayout or onContentView.
     */
    protected NotifyState notifyState;

    public ActTemplate() {
    }

    public void setNotifyState(NotifyState notifyState) {
        this.notifyState = notifyState;
    }

    /**
     * Called when the host is replaced by a new Activity.
     */
    public void onDetachedFromActivity() {
        // Dropping the listener stops a detached template from signalling the previous Activity;
        // an override should call super to keep that.
        notifyState = null;
    }

    /**
     * The Object result is whatever proceed returns, which is null for HostActivity's void
     * callbacks. An override that skips proceed in a lifecycle call makes Android throw, because
     * the Activity's super call then never runs.
     */
    public Object onCreate(Bundle savedInstanceState, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onStart(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onRestart(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onResume(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onPause(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onStop(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onDestroy(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onNewIntent(Intent intent, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onActivityResult(int requestCode, int resultCode, Intent data, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onSaveInstanceState(Bundle outState, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onRestoreInstanceState(Bundle savedInstanceState, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onConfigurationChanged(Configuration newConfig, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onWindowFocusChanged(boolean hasFocus, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onTrimMemory(int level, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onLowMemory(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onPointerCaptureChanged(boolean hasCapture, Intercept<Object> intercept) {
        return intercept.proceed();
    }

    public Object onBackPressed(Intercept<Object> intercept) {
        return intercept.proceed();
    }

    /**
     * For the boolean methods, the returned value is the host's answer to the platform: true marks
     * the event as consumed, false lets it continue.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, Intercept<Boolean> intercept) {
        return intercept.proceed();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, Intercept<Boolean> intercept) {
        return intercept.proceed();
    }

    public boolean dispatchKeyEvent(KeyEvent event, Intercept<Boolean> intercept) {
        return intercept.proceed();
    }

    public boolean dispatchTouchEvent(MotionEvent event, Intercept<Boolean> intercept) {
        return intercept.proceed();
    }

    public boolean onTouchEvent(MotionEvent event, Intercept<Boolean> intercept) {
        return intercept.proceed();
    }

    public boolean onGenericMotionEvent(MotionEvent event, Intercept<Boolean> intercept) {
        return intercept.proceed();
    }
}
