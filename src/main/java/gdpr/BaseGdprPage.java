/*
 * Connects GdprDialog to the concrete pages: the dialog's content comes from the layout id a
 * subclass returns, dialog dismissal is forwarded to a PageListener, and orientation falls back to
 * portrait once the activity is gone.
 */
package gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseGdprPage extends GdprDialog {
    public WeakReference<Context> contextRef;
    public PageListener listener;


    public interface PageListener {
        boolean onButtonClicked(int dialogId, int optionId);

        void onDismiss();
    }

    public BaseGdprPage(Context context, PageListener listener) {
        // The context must be an Activity or this cast throws; the superclass constructor builds
        // the content view before the fields below are set.
        super((Activity) context);
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
        this.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                // Reads the field at dismiss time, so replacing listener later redirects the
                // notification.
                BaseGdprPage.this.listener.onDismiss();
            }
        });
        initViews();
    }

    private View inflateLayout(Context context, int id) {
        return View.inflate(context, id, null);
    }

    @Override
    public View buildContentView(Context context) {
        return inflateLayout(context, getLayoutId());
    }

    public abstract int getLayoutId();

    public int getOrientation() {
        return getActivity() == null ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : getActivity().getResources().getConfiguration().orientation;
    }

    public void initViews() {
    }
}
