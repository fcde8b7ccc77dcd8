package unnamed;

/**
 * What a screen offers to code that only needs to show feedback: toasts, alerts and the progress
 * dialog.
 */
public interface ToastAlertHost
{
    void toast(int resId);

    void toastSuccess(int resId);

    void alert(String title, String message, String confirm);

    void showProgressDialog();

    void showProgressDialog(int resId);

    void hideProgressDialog();
}
