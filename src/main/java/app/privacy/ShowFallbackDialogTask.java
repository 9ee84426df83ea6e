/*
 * When run on the UI thread, shows the fallback description page with FallbackDialogCallback, then
 * logs a "show" event for page "2".
 */
package app.privacy;

import android.content.Context;

import gdpr.GdprDescPage;

public class ShowFallbackDialogTask implements Runnable {
    public final GdprManager manager;
    public final Context context;
    public ShowFallbackDialogTask(GdprManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        new GdprDescPage(context, new FallbackDialogCallback(this)).showDialog();
        manager.trackDialogEvent("2", "show", null);
    }
}
