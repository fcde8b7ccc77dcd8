/*
 * The contract of one payment channel. It is named by getPayMethod and set up through init with a
 * parameter map. It reports each pay or restore outcome through a PayCallback, and
 * onActivityResult hands it the results of activities it started.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.Map;

/**
 * One payment channel that PayManager registers and routes payments to.
 */
public interface PayProvider {

    String getPayMethod();

    void init(Context context, Map<String, Object> params);

    void pay(BaseActivity activity, Map<String, Object> params, PayCallback callback);

    void restore(PayCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
