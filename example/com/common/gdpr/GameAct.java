/*
 * Records every lifecycle call the host makes on this template, in order, into calls and prints
 * it. It also collects every command the SDK's callbacks deliver into received, which ExampleMain
 * prints after the run. The Intercept-based hooks first record the call, then return
 * intercept.proceed(), so the host's own handling still runs and its result comes back unchanged.
 * preInit registers this object with ActHost as the context bridge.
 */
package com.common.gdpr;

import android.os.Bundle;
import android.widget.TextView;

import com.common.common.act.v2.ActHost;
import com.common.common.act.v2.template.BaseActTemplate;
import com.common.game.CommonCallbackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.Intercept;

/**
 * The example game's page. It is the bridge that the SDK's callbacks reach, and prints each
 * command it receives and each call the host makes on it.
 */
public class GameAct extends BaseActTemplate implements CommonCallbackHandler {
    /** The host's calls on this template, in order. */
    public final List<String> calls = new ArrayList<>();
    /** The commands received with their data, oldest first. */
    public final List<String> received = new ArrayList<>();

    /**
     * The entry is added to calls before it is printed, so the list order matches the call order.
     */
    private void record(String call) {
        calls.add(call);
        System.out.println("[game] " + call);
    }

    @Override
    public void preInit() {
        record("preInit");
        // Registers this template as the host's context bridge, which is how commonCallbackByMap
        // and commonCallbackByList can be reached.
        ActHost.getInstance().setContextBridge(this);
    }

    @Override
    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {
        record("preOnCreateBeforeSuper");
    }

    @Override
    public void preOnCreate(Bundle savedInstanceState) {
        record("preOnCreate");
    }

    @Override
    public Object onCreate(Bundle savedInstanceState, Intercept<Object> intercept) {
        record("onCreate");
        // The page is built on the host's Activity and handed to notifyState as the content before
        // the intercept chain proceeds.
        TextView page = new TextView(ActHost.getInstance().getActivity());
        page.setText("game page");
        notifyState.onContentView(page);
        return intercept.proceed();
    }

    @Override
    public Object onStart(Intercept<Object> intercept) {
        record("onStart");
        return intercept.proceed();
    }

    @Override
    public Object onResume(Intercept<Object> intercept) {
        record("onResume");
        return intercept.proceed();
    }

    @Override
    public Object onWindowFocusChanged(boolean hasFocus, Intercept<Object> intercept) {
        record("onWindowFocusChanged");
        return intercept.proceed();
    }

    @Override
    public void commonCallbackByMap(String cmd, HashMap<String, Object> data) {
        // Each entry is the command and the map's toString joined by a space; for example, cmd
        // "share" with data {a=1} is stored as "share {a=1}".
        received.add(cmd + " " + data);
        System.out.println("[game] command " + cmd + " " + data);
    }

    @Override
    public void commonCallbackByList(String cmd, List<Map<String, String>> data) {
        // Same format as the map form, with the list's toString; for example, [{k=v}].
        received.add(cmd + " " + data);
        System.out.println("[game] command " + cmd + " " + data);
    }
}
