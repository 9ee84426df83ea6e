/*
 * Turns every Activity callback into a call on the shared ActHost instance, passing a lambda that
 * runs the matching super method. Whether and when the platform's default behavior runs is
 * therefore decided by the template ActHost routes to. Void callbacks wrap super in a lambda that
 * returns null, while boolean ones return super's answer, so a template can skip the default, run
 * code around it or replace its result. The only registrations happen in onCreate, where ActHost
 * and UserAppHelper are tied to this instance before any forwarding.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.common.common.UserAppHelper;

import callback.HostOwner;

/**
 * The launcher Activity: it hosts the start and game templates through ActHost and forwards
 * each lifecycle and input call to the current template, whose intercept runs this Activity's
 * own implementation.
 */
public class HostActivity extends Activity implements HostOwner {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Registration runs before forwardCreate so that ActHost and UserAppHelper already point
        // at this instance when the template's onCreate runs.
        ActHost.attach(this);
        ActHost.getInstance().setHost(this);
        UserAppHelper.getInstance().setCurrentActivity(this);
        // super.onCreate runs only if the template calls proceed. Android throws when an
        // Activity's onCreate returns without calling super, so templates must proceed here, and
        // the same holds for the other lifecycle callbacks below.
        ActHost.getInstance().forwardCreate(savedInstanceState, () -> {
            super.onCreate(savedInstanceState);
            // Returning null satisfies Intercept's value type for a void callback, so proceed
            // gives templates null.
            return null;
        });
    }

    @Override
    protected void onStart() {
        ActHost.getInstance().forwardStart(() -> {
            super.onStart();
            return null;
        });
    }

    @Override
    protected void onRestart() {
        ActHost.getInstance().forwardRestart(() -> {
            super.onRestart();
            return null;
        });
    }

    @Override
    protected void onResume() {
        ActHost.getInstance().forwardResume(() -> {
            super.onResume();
            return null;
        });
    }

    @Override
    protected void onPause() {
        ActHost.getInstance().forwardPause(() -> {
            super.onPause();
            return null;
        });
    }

    @Override
    protected void onStop() {
        ActHost.getInstance().forwardStop(() -> {
            super.onStop();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        ActHost.getInstance().forwardDestroy(() -> {
            super.onDestroy();
            return null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ActHost.getInstance().forwardNewIntent(intent, () -> {
            super.onNewIntent(intent);
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActHost.getInstance().forwardActivityResult(requestCode, resultCode, data, () -> {
            super.onActivityResult(requestCode, resultCode, data);
            return null;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActHost.getInstance().forwardRequestPermissionsResult(requestCode, permissions, grantResults, () -> {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ActHost.getInstance().forwardSaveInstanceState(outState, () -> {
            // If the template skips proceed, the views' state is never saved into outState.
            super.onSaveInstanceState(outState);
            return null;
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ActHost.getInstance().forwardRestoreInstanceState(savedInstanceState, () -> {
            super.onRestoreInstanceState(savedInstanceState);
            return null;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ActHost.getInstance().forwardConfigurationChanged(newConfig, () -> {
            super.onConfigurationChanged(newConfig);
            return null;
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActHost.getInstance().forwardWindowFocusChanged(hasFocus, () -> {
            super.onWindowFocusChanged(hasFocus);
            return null;
        });
    }

    @Override
    public void onTrimMemory(int level) {
        ActHost.getInstance().forwardTrimMemory(level, () -> {
            super.onTrimMemory(level);
            return null;
        });
    }

    @Override
    public void onLowMemory() {
        ActHost.getInstance().forwardLowMemory(() -> {
            super.onLowMemory();
            return null;
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        ActHost.getInstance().forwardPointerCaptureChanged(hasCapture, () -> {
            super.onPointerCaptureChanged(hasCapture);
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        ActHost.getInstance().forwardBackPressed(() -> {
            // Without proceed, the default back handling, which finishes the Activity, is skipped.
            super.onBackPressed();
            return null;
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The template's boolean becomes the Activity's answer. Returning true without proceeding
        // consumes the key, and the default handling never runs.
        return ActHost.getInstance().forwardKeyDown(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return ActHost.getInstance().forwardKeyUp(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return ActHost.getInstance().forwardDispatchKeyEvent(event, () -> super.dispatchKeyEvent(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super.dispatchTouchEvent delivers the event to the window's views, so a template that
        // returns without proceeding keeps that touch from the content.
        return ActHost.getInstance().forwardDispatchTouchEvent(ev, () -> super.dispatchTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return ActHost.getInstance().onTouchEvent(event, () -> super.onTouchEvent(event));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return ActHost.getInstance().forwardGenericMotionEvent(event, () -> super.onGenericMotionEvent(event));
    }
}
