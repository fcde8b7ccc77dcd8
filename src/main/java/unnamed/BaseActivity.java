/*
 * Base for the app's screens, giving them a shared loading dialog, alert dialogs, icon toasts,
 * snackbars, a toolbar with a back arrow, permission prompts and back handling. Most UI helpers
 * hand their work to runOnSafeUiThread, which posts it to the UI thread only while the activity is
 * neither finishing nor destroyed; isFinished is set false in onCreate and true in onDestroy. The
 * many toast, alert and snack overloads resolve string resources and fill in defaults, then end in
 * one worker each: toast(icon, message, duration), the five-argument toastSnack and the
 * six-argument alert. The loading dialog is created in onCreate and dropped in onDestroy, so show
 * and hide calls only act between those two.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.garrolix.libs.android.common.widgets.IconTextView;

public abstract class BaseActivity extends ComponentActivityBase implements ToastAlertHost
{
    /**
     * Request code handed to PermissionRequester; onRequestPermissionsResult only reacts to
     * results carrying it. The code also writes the literal 1001 directly, so a change here must
     * be matched in both places.
     */
    public static final int REQUEST_CODE_PERMISSION = 1001;
    public static boolean notPermission(Context context, String str)
    {
        return !AppUtils.hasPermission(context, str);
    }

    /**
     * Shows a non-cancelable confirm/cancel alert whose message is permission_request_message
     * formatted with str3 first and str2 second. Only the confirm button requests the single
     * permission str; cancel just closes the dialog.
     */
    public static void requestPermission(final BaseActivity baseActivity, final String str, final String str2, final String str3)
    {
        baseActivity.alert(baseActivity.getString(StringRes.permission_request_title), baseActivity.getString(StringRes.permission_request_message, new String[]{str3, str2}), baseActivity.getString(StringRes.confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                PermissionRequester.request(baseActivity, new String[]{str}, 1001);
            }
        }, baseActivity.getString(StringRes.cancel));
    }

    /**
     * Same prompt as requestPermission, but it requests the whole strArr in one call; here the
     * message takes str2 in the first format slot and str in the second.
     */
    public static void requestPermissions(final BaseActivity baseActivity, final String[] strArr, final String str, final String str2)
    {
        baseActivity.alert(baseActivity.getString(StringRes.permission_request_title), baseActivity.getString(StringRes.permission_request_message, new String[]{str2, str}), baseActivity.getString(StringRes.confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                PermissionRequester.request(baseActivity, strArr, 1001);
            }
        }, baseActivity.getString(StringRes.cancel));
    }

    /**
     * Resource-id form of the two-button alert; the cancel button gets no listener, so it only
     * closes the dialog.
     */
    public void alert(int i, int i2, int i3, DialogInterface.OnClickListener onClickListener, int i4)
    {
        alert(getString(i), getString(i2), getString(i3), onClickListener, getString(i4));
    }

    public MyApplication getApp()
    {
        return (MyApplication) getApplication();
    }

    /**
     * Orientation that onCreate requests: 13 on devices AppUtils reports as tablets, 1 otherwise.
     * Subclasses can override it to choose their own.
     */
    public int getPreferScreenOrientation()
    {
        if (AppUtils.isTablet(getApplicationContext()))
        {
            return 13;
        }
        else
        {
            return 1;
        }
    }

    /**
     * Unchecked cast: the caller's target type picks T, so a wrong view type fails with
     * ClassCastException at the call site, not inside this method.
     */
    public <T extends View> T getView(int i)
    {
        return (T) findViewById(i);
    }

    @Override
    public void hideProgressDialog()
    {
        // Returning early avoids posting a task when there is no dialog. The null check is
        // repeated inside the task because onDestroy may clear the field before the task runs.
        if (this.loadingDialog == null)
        {
            return;
        }
        runOnSafeUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (BaseActivity.this.loadingDialog != null)
                {
                    BaseActivity.this.loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requires the layout to contain ViewIds.toolbar, since the lookup result is used without a
     * null check. The toolbar title is cleared so that setTitle can show text in tv_title instead,
     * and the navigation arrow is routed to onNavigationBackClick.
     */
    public void initToolbar()
    {
        this.toolbar = (Toolbar) getView(ViewIds.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Goes through a separate hook, so a subclass can treat the toolbar arrow
                // differently from system back.
                BaseActivity.this.onNavigationBackClick();
            }
        });
    }

    /**
     * Shared exit for system back and the toolbar arrow. By default it finishes the activity;
     * subclasses override it to intercept back.
     */
    public void onBackPressedCompaitble()
    {
        finish();
    }

    // Screens that override onBackPressed get the back press first; their super call lands here.
    @Override
    public void onBackPressed()
    {
        onBackPressedCompaitble();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Orientation is set before super.onCreate, and only when it differs, so an activity
        // already in the preferred orientation does not request it again.
        if (getRequestedOrientation() != getPreferScreenOrientation())
        {
            setRequestedOrientation(getPreferScreenOrientation());
        }
        super.onCreate(bundle);
        // The dialog is built here but only shown later by showProgressDialog. Setting isFinished
        // to false is what lets runOnSafeUiThread start running posted work.
        this.loadingDialog = new LoadingDialog(this);
        this.isFinished = false;

        // From API 33 the platform back dispatcher is used; older versions use the androidx
        // dispatcher. Both go through onBackPressed to onBackPressedCompaitble, which finishes the
        // activity unless overridden.
        if (Build.VERSION.SDK_INT >= 33)
        {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback()
            {
                @Override
                public void onBackInvoked()
                {
                    BaseActivity.this.onBackPressed();
                }
            });
        }
        else
        {
            // Passing this as the LifecycleOwner lets androidx remove the callback when the
            // activity is destroyed; the callback is enabled from the start.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    BaseActivity.this.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        // isFinished is set first, so any task already posted through runOnSafeUiThread skips its
        // work. The dialog is then dismissed while the window still exists and nulled, which turns
        // hideProgressDialog into a no-op.
        this.isFinished = true;
        if (this.loadingDialog != null && this.loadingDialog.isShowing())
        {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
        super.onDestroy();
    }

    public void onNavigationBackClick()
    {
        onBackPressedCompaitble();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr)
    {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Reacts only to the shared request code, and only to the first permission's result. For
        // example, with strArr {A, B} and iArr {0, -1} no alert appears, because only iArr[0] is
        // tested. An empty result array, which an interrupted request can produce, is skipped by
        // the length check.
        if (i == 1001 && iArr.length > 0 && iArr[0] == -1)
        {
            alert(StringRes.permission_denied_title, StringRes.permission_denied_message, StringRes.confirm, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int i2)
                {
                    try
                    {
                        // Opens this app's page in the system settings so the user can grant the
                        // permission by hand. If starting it throws, for instance because no
                        // activity handles the action, the catch shows an error alert instead.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", BaseActivity.this.getPackageName(), null));
                        intent.addFlags(268435456);
                        BaseActivity.this.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // This error alert has only a close button.
                        BaseActivity.this.alert(StringRes.failure_title, StringRes.open_settings_failed, StringRes.close);
                    }
                }
            }, StringRes.close);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * The state is checked twice: before posting, to skip work for a closing activity, and again
     * on the UI thread, because the activity may start finishing between posting and running. A
     * null runnable is ignored.
     */
    public void runOnSafeUiThread(final Runnable runnable)
    {
        if (runnable != null && !isFinishing() && !this.isFinished && !isDestroyed())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!BaseActivity.this.isFinishing() && !BaseActivity.this.isFinished && !BaseActivity.this.isDestroyed())
                    {
                        runnable.run();
                    }
                }
            });
        }
    }

    public void setImmersiveTitileBar()
    {
        // Only adds the window flag; nothing in this class clears it again.
        getWindow().addFlags(67108864);
    }

    @Override
    public void setTitle(CharSequence charSequence)
    {
        // tv_title is looked up on the first call and cached. If the layout has no such view, the
        // lookup repeats on every call. The title then falls back to the toolbar and finally to
        // the platform title.
        if (this.tv_title == null)
        {
            this.tv_title = getView(ViewIds.tv_title);
        }
        if (this.tv_title != null)
        {
            this.tv_title.setText(charSequence);
        }
        else if (this.toolbar != null)
        {
            this.toolbar.setTitle(charSequence);
        }
        else
        {
            super.setTitle(charSequence);
        }
    }

    public void showProgressDialog(final String str)
    {
        // Relies on the dialog that onCreate created. The message is replaced on each call, so one
        // dialog serves every caller. The safe-thread check keeps this from touching the dialog
        // after onDestroy has nulled it, because both run on the UI thread and isFinished is set
        // first.
        runOnSafeUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BaseActivity.this.loadingDialog.setMessage(str);
                BaseActivity.this.loadingDialog.show();
            }
        });
    }

    /**
     * Worker behind every toast overload. str is the icon text for the IconTextView, str2 is the
     * message, and i goes straight to setDuration. The view is sized as a square of
     * DimenRes.toast_size, and the toast uses gravity 17 with zero offsets.
     */
    public void toast(final String str, final String str2, final int i)
    {
        runOnSafeUiThread(new Runnable()
        {
            public void run()
            {
                Toast toast = new Toast(BaseActivity.this.getApplicationContext());
                // Inflated with a null parent, so the XML root's layout params are dropped; the
                // next lines set them explicitly.
                View inflate = LayoutInflater.from(BaseActivity.this).inflate(LayoutIds.toast_layout, (ViewGroup) null);
                int dimensionPixelSize = BaseActivity.this.getResources().getDimensionPixelSize(DimenRes.toast_size);
                inflate.setLayoutParams(new ViewGroup.LayoutParams(dimensionPixelSize, dimensionPixelSize));
                IconTextView iconTextView = (IconTextView) inflate.findViewById(ViewIds.itv_icon);
                TextView textView = (TextView) inflate.findViewById(ViewIds.tv_message);
                iconTextView.setText(str);
                textView.setText(str2);
                toast.setGravity(17, 0, 0);
                toast.setView(inflate);
                toast.setDuration(i);
                toast.show();
            }
        });
    }

    /**
     * Same unchecked cast as getView(int), but it searches under the given view rather than the
     * activity's layout.
     */
    public <T extends View> T getView(View view, int i)
    {
        return (T) view.findViewById(i);
    }

    public boolean notPermission(String str)
    {
        return notPermission(this, str);
    }

    @Override
    public void showProgressDialog(int i)
    {
        showProgressDialog(getString(i));
    }

    public void toast(int i, int i2)
    {
        toast(getString(i), i2);
    }

    /**
     * The default message is the loading string resource.
     */
    @Override
    public void showProgressDialog()
    {
        showProgressDialog(getString(StringRes.loading));
    }

    /**
     * One-argument toast overloads pass duration 1, and a plain toast is shown in the info style.
     */
    public void toast(String str)
    {
        toast(str, 1);
    }

    public void toastError(int i, int i2)
    {
        toastError(getString(i), i2);
    }

    public void toastInfo(int i, int i2)
    {
        toastInfo(getString(i), i2);
    }

    public void toastSuccess(int i, int i2)
    {
        toastSuccess(getString(i), i2);
    }

    public void toastWarning(int i, int i2)
    {
        toastWarning(getString(i), i2);
    }

    public void toast(String str, int i)
    {
        toastInfo(str, i);
    }

    public void toastError(String str, int i)
    {
        // The styles differ only in the icon string resource shown beside the message.
        toast(getString(StringRes.icon_error), str, i);
    }

    public void toastInfo(String str, int i)
    {
        toast(getString(StringRes.icon_info), str, i);
    }

    public void toastSuccess(String str, int i)
    {
        toast(getString(StringRes.icon_success), str, i);
    }

    public void toastWarning(String str, int i)
    {
        toast(getString(StringRes.icon_warning), str, i);
    }

    public void toastError(String str)
    {
        toastError(str, 1);
    }

    public void toastInfo(String str)
    {
        toastInfo(str, 1);
    }

    public void toastSuccess(String str)
    {
        toastSuccess(str, 1);
    }

    public void toastWarning(String str)
    {
        toastWarning(str, 1);
    }

    @Override
    public void toast(int i)
    {
        toast(i, 1);
    }

    public void toastError(int i)
    {
        toastError(i, 1);
    }

    public void toastInfo(int i)
    {
        toastInfo(i, 1);
    }

    @Override
    public void toastSuccess(int i)
    {
        toastSuccess(i, 1);
    }

    public void toastWarning(int i)
    {
        toastWarning(i, 1);
    }

    public void toastSnackAction(View view, String str, String str2, View.OnClickListener onClickListener)
    {
        // The action form uses duration -2, while the plain snack overloads default to 0.
        toastSnack(view, str, -2, str2, onClickListener);
    }

    public void toastSnack(View view, int i, int i2)
    {
        toastSnack(view, getString(i), i2);
    }

    /**
     * Worker behind every snackbar overload. The anchor falls back from the given view to the
     * content frame, then to the decor view. The text allows up to five lines and is colored from
     * UiResources. The action is attached only when its label is non-empty, so a null or empty
     * str2 gives a plain snackbar even if a listener is passed.
     */
    public void toastSnack(final View view, final String str, final int i, final String str2, final View.OnClickListener onClickListener)
    {
        runOnSafeUiThread(new Runnable()
        {
            public void run()
            {
                View view2 = view;
                if (view2 == null)
                {
                    view2 = BaseActivity.this.getView(android.R.id.content);
                }
                if (view2 == null)
                {
                    view2 = BaseActivity.this.getWindow().getDecorView();
                }
                Snackbar make = Snackbar.make(view2, str, i);
                View view3 = make.getView();
                TextView textView = (TextView) view3.findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                textView.setTextColor(BaseActivity.this.getResources().getColor(UiResources.snackbar_text_color));
                view3.setBackgroundResource(UiResources.snackbar_background);
                if (StringUtils.isNotEmpty(str2))
                {
                    make.setAction(str2, onClickListener);
                }
                make.show();
            }
        });
    }

    public void toastSnack(View view, String str, int i)
    {
        toastSnack(view, str, i, null, null);
    }

    public void toastSnack(View view, String str)
    {
        toastSnack(view, str, 0);
    }

    public void toastSnackAction(View view, int i, int i2, View.OnClickListener onClickListener)
    {
        toastSnackAction(view, getString(i), getString(i2), onClickListener);
    }

    public void toastSnackAction(View view, int i, int i2)
    {
        toastSnackAction(view, i, i2, null);
    }

    public void toastSnackAction(View view, String str, String str2)
    {
        toastSnackAction(view, str, str2, null);
    }

    public void toastSnack(View view, int i)
    {
        toastSnack(view, i, 0);
    }

    public void alert(int i, int i2, int i3, DialogInterface.OnClickListener onClickListener)
    {
        alert(getString(i), getString(i2), getString(i3), onClickListener, null);
    }

    @Override
    public void alert(String str, String str2, String str3)
    {
        alert(str, str2, str3, null);
    }

    public void alert(String str, String str2, String str3, DialogInterface.OnClickListener onClickListener)
    {
        alert(str, str2, str3, onClickListener, null);
    }

    public void alert(int i, int i2, int i3)
    {
        alert(getString(i), getString(i2), getString(i3), null);
    }

    public void alert(String str, String str2, String str3, DialogInterface.OnClickListener onClickListener, String str4)
    {
        alert(str, str2, str3, onClickListener, str4, null);
    }

    public void alert(int i, int i2, int i3, DialogInterface.OnClickListener onClickListener, int i4, DialogInterface.OnClickListener onClickListener2)
    {
        alert(getString(i), getString(i2), getString(i3), onClickListener, getString(i4), onClickListener2);
    }

    /**
     * Worker behind every alert overload. A null or empty string omits the title, message or
     * button, so a null str4 gives a single-button dialog. Back and outside touches cannot cancel
     * the dialog, so only its buttons close it. The dialog is built and configured even when show
     * is then skipped because the activity has started closing.
     */
    public void alert(final String str, final String str2, final String str3, final DialogInterface.OnClickListener onClickListener, final String str4, final DialogInterface.OnClickListener onClickListener2)
    {
        runOnSafeUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder aVar = new AlertDialog.Builder(BaseActivity.this);
                if (!StringUtils.isEmpty(str))
                {
                    aVar.setTitle(str);
                }
                if (!StringUtils.isEmpty(str2))
                {
                    aVar.setMessage(str2);
                }
                if (!StringUtils.isEmpty(str3))
                {
                    aVar.setPositiveButton(str3, onClickListener);
                }
                if (!StringUtils.isEmpty(str4))
                {
                    aVar.setNegativeButton(str4, onClickListener2);
                }
                Dialog create = aVar.create();
                create.setCancelable(false);
                create.setCanceledOnTouchOutside(false);
                if (!BaseActivity.this.isFinished && !BaseActivity.this.isFinishing() && !BaseActivity.this.isDestroyed())
                {
                    create.show();
                }
            }
        });
    }

    @Override
    public void setTitle(int i)
    {
        setTitle(getString(i));
    }
    /**
     * Starts true and stays so until onCreate, so runOnSafeUiThread drops work posted before
     * onCreate; onDestroy sets it true again.
     */
    protected boolean isFinished = true;
    /**
     * Title view cached by setTitle; it stays null when the layout has none.
     */
    protected TextView tv_title = null;
    /**
     * Set only by initToolbar; setTitle uses it when there is no tv_title.
     */
    protected Toolbar toolbar = null;
    /**
     * Created in onCreate and nulled in onDestroy; it is the single dialog behind
     * showProgressDialog and hideProgressDialog.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Requests the permission str; the prompt's message is formatted with app first and permission
     * second.
     */
    public void requestPermission(String str, String permission, String app)
    {
        requestPermission(this, str, permission, app);
    }
}
