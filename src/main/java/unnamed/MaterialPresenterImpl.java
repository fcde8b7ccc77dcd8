/*
 * loadMaterials posts the type and device info to the server and answers the MaterialView:
 * onLoaded with the parsed items and filters, or onError with the server status and message or the
 * transport's code. updateKeys merges the given keys into the string set stored under used_keys in
 * private preferences. The two paths share only the app and view given to the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Materials come from the server's /api/app/material/list {type} -> {filters, items}; the keys of
 * the materials the user took are kept in the app's preferences.
 */
public class MaterialPresenterImpl implements MaterialPresenter {
    public static final String PREFS_NAME = "media_materials";
    public static final String KEY_USED_KEYS = "used_keys";

    public final BaseApp app;
    public final MaterialView view;

    public MaterialPresenterImpl(BaseApp app, MaterialView view) {
        this.app = app;
        this.view = view;
    }

    @Override
    public void loadMaterials(int type) {
        // The client supplies this request's device info and headers; a new one is made on each
        // call.
        LoginApiClient client = new LoginApiClient(app, null);
        Map<String, Object> params = new HashMap<>();
        params.put("deviceInfo", client.getDeviceInfo());
        params.put("type", type);
        Downloader.post(app.resolveBaseUrl() + "/api/app/material/list", client.getHeaders(), params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.getJSONObject("data");
                // Success needs both status 0 and a data object; status 0 with no data still
                // reports onError(0, msg).
                if (json.getIntValue("status") != 0 || data == null) {
                    view.onError(json.getIntValue("status"), json.getString("msg"));
                    return;
                }
                JSONArray items = data.getJSONArray("items");
                JSONArray filters = data.getJSONArray("filters");
                // A missing items array gives onLoaded a null list, while missing filters become
                // an empty list, so the view must allow null data but always gets a filters list.
                List<MaterialItem> list = items == null ? null : items.toJavaList(MaterialItem.class);
                List<FilterItem> filterList = filters == null ? null : filters.toJavaList(FilterItem.class);
                view.onLoaded(list, filterList == null ? new ArrayList<FilterItem>() : filterList);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                view.onError(code, msg);
            }
        });
    }

    @Override
    public void updateKeys(Set keys) {
        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored set is copied before it is changed, because SharedPreferences forbids
        // modifying the instance getStringSet returns.
        Set<String> used = new HashSet<>(prefs.getStringSet(KEY_USED_KEYS, new HashSet<String>()));
        for (Object k : keys) {
            // Keys are stored by their String.valueOf form, so 12 and "12" become one entry and a
            // null key becomes the text null; an empty keys set just rewrites the stored set
            // unchanged.
            used.add(String.valueOf(k));
        }
        // apply writes in the background and reports no failure; the in-memory preferences see the
        // new set at once.
        prefs.edit().putStringSet(KEY_USED_KEYS, used).apply();
    }
}
