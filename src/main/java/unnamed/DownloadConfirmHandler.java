package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Asks the user before an ad downloads an app, when the config says so (ad_apk_download_confirm,
 * kept as BaseApp.isAdApkDownloadConfirm); otherwise the download starts at once.
 */
public class DownloadConfirmHandler implements DownloadConfirmListener
{
    private final Context context;

    public DownloadConfirmHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void onDownloadConfirm(Activity activity, String appName, Runnable confirm)
    {
        boolean ask = context instanceof BaseApp && ((BaseApp) context).isAdApkDownloadConfirm();
        if (!ask)
        {
            confirm.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R2.tips)
                .setMessage(appName)
                .setPositiveButton(R2.confirm, (dialog, which) -> confirm.run())
                .setNegativeButton(R2.cancel, null)
                .show();
    }
}
