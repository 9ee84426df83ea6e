/*
 * Wraps an Android Dialog as a full-screen, title-less, transparent window with immersive system
 * UI and no window animation. The constructor calls the abstract hooks isFullScreen,
 * buildContentView, isCanceledOnTouchOutside and isCancelable, so subclass overrides run before
 * any subclass field initializer or constructor body. The owning activity is held only weakly, and
 * showDialog skips a dialog that is already visible.
 */
package gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.gdpr.R;

import java.lang.ref.WeakReference;

public abstract class GdprDialog {
    public WeakReference<Activity> activityRef;
    public Dialog dialog;
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Must be called after construction because it uses the dialog; the wrapper reads the field
     * when the dialog dismisses, so a later call swaps the target.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                GdprDialog.this.dismissListener.onDismiss();
            }
        });
    }

    public GdprDialog(final Activity act) {
        this.activityRef = new WeakReference<Activity>(act);
        dialog = new Dialog(act);
        Window dialogWindow = dialog.getWindow();
        // Android requires window features to be requested before content is set, which
        // setContentView below does.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (isFullScreen()) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Transparent status bar drawing and the cutout mode exist only from these API levels,
            // hence the separate version checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialogWindow.setStatusBarColor(Color.TRANSPARENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        } else {
            // Only full-screen dialogs are supported
            getDialogState();
            throw new NullPointerException();
        }
        dialogWindow.setWindowAnimations(R.style.DialogNoAnimation);
        // Pushes the edited width, height and cutout settings back to the window.
        dialogWindow.setAttributes(lp);
        // Content is built here, during construction, through the subclass's buildContentView.
        dialog.setContentView(createContentView(act));
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public abstract boolean isCanceledOnTouchOutside();

    public abstract DialogState getDialogState();

    public abstract boolean isFullScreen();

    public abstract boolean isCancelable();

    public View createContentView(final Context context) {
        return buildContentView(context);
    }

    public abstract View buildContentView(Context context);

    public Activity getActivity() {
        // Returns null once the activity has been collected, so callers must handle a missing
        // activity.
        return activityRef != null ? activityRef.get() : null;
    }

    public static final class DialogState {
    }

    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }
}
