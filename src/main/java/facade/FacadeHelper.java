package facade;

import android.content.Context;

import app.facade.AppLogFacade;

/**
 * Hands the statistics' retention and usage-level reports to the app-log module.
 */
public class FacadeHelper {
    /**
     * Eager singleton with no state; every call only forwards to AppLogFacade.
     */
    private static final FacadeHelper INSTANCE = new FacadeHelper();

    public static FacadeHelper getInstance() {
        return INSTANCE;
    }

    public void reportRetention(Context context) {
        AppLogFacade.getInstance().onNextDayStart(context);
    }

    public void reportAppLevel(int level) {
        AppLogFacade.getInstance().onLineTimeNum(level);
    }
}
