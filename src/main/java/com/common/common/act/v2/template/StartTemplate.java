package com.common.common.act.v2.template;

/**
 * The start page template (splash, privacy); it calls notifyState.onComplete() when done, and the
 * host then switches to the game template.
 */
public abstract class StartTemplate extends ActTemplate {
}
