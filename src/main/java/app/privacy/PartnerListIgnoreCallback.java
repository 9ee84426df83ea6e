/*
 * Ignores every toggle on the partner list page; PartnerListDialogCallback takes the final choice
 * from the button's option id.
 */
package app.privacy;

import gdpr.GdprCheckPage;

public class PartnerListIgnoreCallback implements GdprCheckPage.CheckChangeListener {
    public final PartnerListTask task;
    public PartnerListIgnoreCallback(PartnerListTask task) {
        this.task = task;
    }
    @Override
    public void onCheckChanged(int index, boolean checked) {
    }
}
