package callback;

import android.view.View;

/**
 * Signals from a template to the host: content to show, and completion of the start page.
 */
public interface NotifyState {
    void onComplete();

    /**
     * The page content is given either as a layout resource id or as a ready View.
     */
    void onContentLayout(int layoutId);

    void onContentView(View view);
}
