/*
 * Empty default hooks ActHost calls on the game template before it becomes current: preInit at
 * load, the others around start-page creation.
 */
package com.common.common.act.v2.template;

import android.os.Bundle;

import callback.ContextBridge;

public abstract class BaseActTemplate extends ActTemplate implements ContextBridge {
    public void preInit() {

    }

    /**
     * 在super.onCreate(savedInstanceState);之前执行
     */
    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {

    }

    public void preOnCreate(Bundle savedInstanceState) {

    }
}
