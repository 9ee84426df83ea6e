/*
 * Hosts two page templates for one activity, a start page and a game page, both created by
 * reflection from classes in the app's own package. Each forward method passes an activity
 * callback, with its intercept, to whichever template is current. The start template is current
 * first; when it reports completion, the host pauses it, drops it and drives the game template
 * through create, start, resume and focus, reusing the bundle kept by forwardCreate. Both
 * templates ask for content through NotifyState, which sets the held activity's content view.
 * loadTemplates must have run before any forward call, because getCurrent returns null until then.
 */
package com.common.common.act.v2;

import callback.ContextBridge;
import callback.HostOwner;
import callback.Intercept;
import callback.NotifyState;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.act.v2.template.ActTemplate;
import com.common.common.act.v2.template.BaseActTemplate;
import com.common.common.act.v2.template.StartTemplate;

import java.lang.ref.WeakReference;

public class ActHost {
    private StartTemplate startTemplate;
    private BaseActTemplate gameTemplate;
    private ActTemplate currentTemplate;
    /**
     * Replaced by each attach call; the previous instance's templates are detached first so they
     * stop acting on the old activity.
     */
    private static ActHost instance;
    private Activity activity;
    /**
     * Held weakly, so getHost returns null once the owner has been collected.
     */
    private WeakReference<HostOwner> hostRef;
    private ContextBridge contextBridge;//挂靠的容器 context bridge
    /**
     * Kept from forwardCreate so the game template can receive the same bundle when it is created
     * later in switchToGame; null if forwardCreate never ran.
     */
    private Bundle savedState;
    /**
     * Set true by loadTemplates and cleared again whenever setHost or setContextBridge receives an
     * object that is also a Context.
     */
    private boolean active = false;

    private ActHost() {

    }

    private Activity findActivity(){
        if (null!=activity){
            return activity;
        }
        return null;
    }

    /**
     * Builds a fresh host bound to the given activity and loads both templates, so a missing
     * template class fails here with a RuntimeException.
     */
    static void attach(Activity acty){
        if (null!=instance){
            if (instance.startTemplate!=null){
                instance.startTemplate.onDetachedFromActivity();
            }
            if (instance.gameTemplate!=null){
                instance.gameTemplate.onDetachedFromActivity();
            }
        }

        instance = new ActHost();
        instance.activity = acty;
        instance.loadTemplates();
    }

    public static ActHost getInstance(){
        if (null==instance){
            instance = new ActHost();
        }
        return instance;
    }

    public void setHost(HostOwner host) {
        if (host instanceof Context) {
            active = false;
        }
        hostRef = new WeakReference<>(host);
    }

    public void forwardTrimMemory(int level,Intercept<Object> intercept) {
        getCurrent().onTrimMemory(level,intercept);
    }

    public void forwardConfigurationChanged(@NonNull Configuration newConfig,Intercept<Object> intercept) {
        getCurrent().onConfigurationChanged(newConfig,intercept);
    }

    public void forwardLowMemory(Intercept<Object> intercept) {
        getCurrent().onLowMemory(intercept);
    }

    public void forwardSaveInstanceState(Bundle savedInstanceState,Intercept<Object> intercept) {
        getCurrent().onSaveInstanceState(savedInstanceState,intercept);
    }

    public void forwardStart(Intercept<Object> intercept) {
        getCurrent().onStart(intercept);
    }

    //通过反射加载启动页和游戏页模板
    public void loadTemplates(){
        active = true;
        // Template class names come from the application package, e.g. package com.example.app
        // gives com.example.app.StartAct and com.example.app.GameAct.
        String pkgName = UserAppHelper.getApplication().getPackageName();
        ActTemplate start = loadTemplate(pkgName+".StartAct");
        ActTemplate game = loadTemplate(pkgName+".GameAct");
        // A class that loads but is not a StartTemplate or BaseActTemplate throws
        // ClassCastException here, before the null check.
        this.startTemplate = (StartTemplate) start;
        this.gameTemplate = (BaseActTemplate) game;
        // Either template missing stops the host, since every forward call depends on a current
        // template.
        if (startTemplate!=null && gameTemplate!=null){}else {
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }
        // Only the start template's completion triggers the switch; content requests from either
        // template go straight to the activity.
        startTemplate.setNotifyState(new NotifyState() {
            @Override
            public void onComplete() {
                switchToGame();
            }
            @Override
            public void onContentLayout(int layoutId) {
                showLayoutId(layoutId);
            }
            @Override
            public void onContentView(View view) {
                showView(view);
            }
        });
        gameTemplate.setNotifyState(new NotifyState() {
            // Completion from the game template is ignored, as there is no later template to
            // switch to.
            @Override
            public void onComplete() {

            }
            @Override
            public void onContentLayout(int layoutId) {
                showLayoutId(layoutId);
            }
            @Override
            public void onContentView(View view) {
                showView(view);
            }
        });
        // The start page is current first; the game template only gets preInit now and receives
        // its lifecycle calls later.
        currentTemplate = start;
        gameTemplate.preInit();
    }

    private void switchToGame() {
        // Runs at most once: after startTemplate is nulled below, the current game template no
        // longer equals it, so a repeated onComplete does nothing.
        if (getCurrent()==startTemplate){
            // Each no-op intercept returns null and adds no behaviour around the template's own
            // handling.
            currentTemplate.onPause(new Intercept<Object>() {
                @Override
                public Object proceed() {
                    return null;
                }
            });
            currentTemplate = gameTemplate;
            // Nulling the start template also makes the start-only branches in forwardCreate stop
            // matching.
            startTemplate = null;
            // The game template replays the activity's lifecycle up to resumed and focused,
            // because the activity has already passed those stages for the start page.
            currentTemplate.onCreate(savedState,new Intercept<Object>() {
                @Override
                public Object proceed() {
                    return null;
                }
            });
            currentTemplate.onStart(new Intercept<Object>() {
                @Override
                public Object proceed() {
                    return null;
                }
            });
            currentTemplate.onResume(new Intercept<Object>() {
                @Override
                public Object proceed() {
                    return null;
                }
            });
            currentTemplate.onWindowFocusChanged(true,new Intercept<Object>() {
                @Override
                public Object proceed() {
                    return null;
                }
            });
        }
    }

    /**
     * Does nothing when no activity is attached, e.g. on an instance created by getInstance alone.
     */
    private void showLayoutId(int layoutId) {
        Activity acty = findActivity();
        if (null!=acty){
            acty.setContentView(layoutId);
        }
    }

    public boolean forwardGenericMotionEvent(MotionEvent event,Intercept<Boolean> intercept) {
        return getCurrent().onGenericMotionEvent(event,intercept);
    }

    public boolean isActive() {
        return active;
    }

    private void showView(View view) {
        Activity acty = findActivity();
        if (null!=acty){
            acty.setContentView(view);
        }
    }

    public boolean forwardKeyUp(int keyCode, KeyEvent event, Intercept<Boolean> intercept) {
        return getCurrent().onKeyUp(keyCode,event,intercept);
    }

    public void forwardNewIntent(Intent intent, Intercept<Object> intercept) {
        getCurrent().onNewIntent(intent,intercept);
    }

    public void forwardPointerCaptureChanged(boolean hasCapture,Intercept<Object> intercept) {
        getCurrent().onPointerCaptureChanged(hasCapture,intercept);
    }

    public void setContextBridge(ContextBridge bridge) {
        if (bridge instanceof Context) {
            this.active = false;
        }
        this.contextBridge = bridge;
    }

    public void forwardRestoreInstanceState(Bundle savedInstanceState,Intercept<Object> intercept) {
        getCurrent().onRestoreInstanceState(savedInstanceState,intercept);
    }

    public void forwardWindowFocusChanged(boolean hasFocus,Intercept<Object> intercept) {
        getCurrent().onWindowFocusChanged(hasFocus,intercept);
    }

    public ActTemplate getCurrent(){
        return currentTemplate;
    }

    public boolean onTouchEvent(MotionEvent event, Intercept<Boolean> intercept) {
        return getCurrent().onTouchEvent(event,intercept);
    }

    /**
     * Uses the public no-argument constructor; returns null for a missing class, inaccessible
     * constructor, abstract class or a type that is not an ActTemplate, while exceptions thrown by
     * the constructor itself propagate.
     */
    ActTemplate loadTemplate(String className){
        try {
            Class<?> clazz = Class.forName(className);
            return (ActTemplate) clazz.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bundle is stored first so a later switchToGame can pass it on.
     */
    public void forwardCreate(Bundle savedInstanceState, Intercept<Object> intercept) {
        this.savedState = savedInstanceState;
        if (null!=gameTemplate){//需要启动游戏模块
            // While the start page is current, the game template gets preOnCreateBeforeSuper
            // before the start page's onCreate and preOnCreate after it; once switched, these
            // hooks are skipped and the game template is created directly.
            if (getCurrent()==startTemplate){
                gameTemplate.preOnCreateBeforeSuper(savedInstanceState);
            }
        }
        getCurrent().onCreate(savedInstanceState,intercept);
        if (null!=gameTemplate){//需要启动游戏模块
            if (getCurrent()==startTemplate){
                gameTemplate.preOnCreate(savedInstanceState);
            }
        }
    }

    public ContextBridge getContextBridge() {
        return contextBridge;
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data, Intercept<Object> intercept) {
        getCurrent().onActivityResult(requestCode,resultCode,data,intercept);
    }

    public void forwardStop(Intercept<Object> intercept) {
        getCurrent().onStop(intercept);
    }

    public void forwardResume(Intercept<Object> intercept) {
        getCurrent().onResume(intercept);
    }

    public Activity getActivity() {
        return activity;
    }

    public HostOwner getHost() {
        return null == hostRef ? null : hostRef.get();
    }

    public boolean forwardDispatchTouchEvent(MotionEvent ev, Intercept<Boolean> intercept) {
        return getCurrent().dispatchTouchEvent(ev,intercept);
    }

    public void forwardBackPressed(Intercept<Object> intercept) {
        getCurrent().onBackPressed(intercept);
    }

    public void forwardRequestPermissionsResult(int requestCode,
                                                @NonNull String[] permissions, @NonNull int[] grantResults, Intercept<Object> intercept) {
        getCurrent().onRequestPermissionsResult(requestCode,permissions,grantResults,intercept);
    }

    public boolean forwardDispatchKeyEvent(KeyEvent event, Intercept<Boolean> intercept) {
        return getCurrent().dispatchKeyEvent(event,intercept);
    }

    public void forwardPause(Intercept<Object> intercept) {
        getCurrent().onPause(intercept);
    }

    public void forwardRestart(Intercept<Object> intercept) {
        getCurrent().onRestart(intercept);
    }

    public void forwardDestroy(Intercept<Object> intercept) {
        getCurrent().onDestroy(intercept);
    }

    public boolean forwardKeyDown(int keyCode, KeyEvent event, Intercept<Boolean> intercept) {
        return getCurrent().onKeyDown(keyCode,event,intercept);
    }
}
