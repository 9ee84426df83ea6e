/*
 * Ignores every toggle on the launcher check page; only the button handling in
 * LauncherDialogCallback saves consent.
 */
package app.privacy;

import gdpr.GdprCheckPage;

public class LauncherIgnoreCallback implements GdprCheckPage.CheckChangeListener {
    public final ShowLauncherDialogTask task;
    public LauncherIgnoreCallback(ShowLauncherDialogTask task) {
        this.task = task;
    }
    @Override
    public void onCheckChanged(int index, boolean checked) {
    }
}
