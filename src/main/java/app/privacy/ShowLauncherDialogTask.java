/*
 * A Runnable posted by beginLauncherDialog. It shows the launcher check page with
 * LauncherDialogCallback for buttons and LauncherIgnoreCallback for toggles, then logs a "show"
 * event for page "1".
 */
package app.privacy;

import android.content.Context;

import gdpr.GdprCheckPage;

public class ShowLauncherDialogTask implements Runnable {
    public final GdprManager manager;
    public final Context context;
    public ShowLauncherDialogTask(GdprManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }
    @Override
    public void run() {
        GdprCheckPage gdprPage = new GdprCheckPage(
                context,
                true,
                true,
                new LauncherDialogCallback(this),
                new LauncherIgnoreCallback(this)
        );
        gdprPage.showDialog();
        manager.trackDialogEvent("1", "show", null);
    }
}
