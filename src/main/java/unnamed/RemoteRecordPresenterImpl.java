/*
 * Loads the signed-in account's tasks from the server a page at a time and deletes single tasks,
 * reporting each outcome to the RemoteRecordsCallback. Every request builds a fresh LoginApiClient
 * for its headers and a parameter map holding the device info, then posts JSON through Downloader;
 * the callbacks turn the status field into view calls.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the account's tasks from /api/audioextractor/task/list a page at a time and deletes them
 * through /api/audioextractor/task/delete.
 */
public class RemoteRecordPresenterImpl implements RemoteRecordPresenter {

    public static final int PAGE_SIZE = 20;

    public final BaseApp app;
    public final RemoteRecordsCallback view;

    public RemoteRecordPresenterImpl(BaseApp app, RemoteRecordsCallback view) {
        this.app = app;
        this.view = view;
    }

    private Map<String, Object> params(LoginApiClient client) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceInfo", client.getDeviceInfo());
        return params;
    }

    /**
     * A failed request reports the page as empty, which stops the refresh spinner and keeps the
     * list as it is.
     */
    @Override
    public void loadPage(int page) {
        LoginApiClient client = new LoginApiClient(app, null);
        Map<String, Object> params = params(client);
        params.put("page", page);
        params.put("size", PAGE_SIZE);
        Downloader.postJson(app.resolveBaseUrl() + "/api/audioextractor/task/list", client.getHeaders(), params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only status 0 with a data object counts as a page; any other status takes the
                // same empty-page path as a transport failure.
                JSONObject data = json.getIntValue("status") == 0 ? json.getJSONObject("data") : null;
                if (data == null) {
                    view.onPageLoaded(page, false, null);
                    return;
                }
                List<TaskInfo> list = new ArrayList<>();
                JSONArray content = data.getJSONArray("content");
                // A missing content array gives an empty list, which still counts as a loaded
                // page.
                for (int i = 0; content != null && i < content.size(); i++) {
                    list.add(new TaskInfo(content.getJSONObject(i)));
                }
                // Pages are counted from 0: with totalPages 3, page 1 reports more to come and
                // page 2 does not.
                view.onPageLoaded(page, page + 1 < data.getIntValue("totalPages"), list);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                view.onPageLoaded(page, false, null);
            }
        });
    }

    @Override
    public void deleteRecord(Long id) {
        LoginApiClient client = new LoginApiClient(app, null);
        Map<String, Object> params = params(client);
        params.put("taskId", id);
        // The dialog shown here is hidden on each of the success, server-error and failure paths.
        view.showProgressDialog();
        Downloader.postJson(app.resolveBaseUrl() + "/api/audioextractor/task/delete", client.getHeaders(), params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.hideProgressDialog();
                if (json.getIntValue("status") == 0) {
                    view.onRecordDeleted(id);
                } else {
                    // A non-zero status is passed to onFailure so server errors get the same alert
                    // as transport failures, with the server's message.
                    onFailure(json.getIntValue("status"), json.getString("msg"), null);
                }
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                view.hideProgressDialog();
                String s = app.getString(StringRes.delete_failed);
                if (StringUtils.isNotEmpty(msg)) {
                    // The server message is appended in parentheses after the delete_failed text;
                    // an empty message leaves that text alone.
                    s = s + "(" + msg + ")";
                }
                view.alert(app.getString(StringRes.alert_title), s, app.getString(StringRes.ok));
            }
        });
    }
}
