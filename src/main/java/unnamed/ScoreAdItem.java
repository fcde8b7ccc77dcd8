package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * A promotion entry of the server config (carousel, tutorial, notice and score ads): a title, an
 * image and the link it opens.
 */
public class ScoreAdItem {
    public String title = null;
    public String image = null;
    public String url = null;

    public ScoreAdItem(JSONObject jo) {
        title = jo.getString("title");
        image = jo.getString("image");
        url = jo.getString("url");
    }

    /**
     * Opens the link outside the app; an entry without a link does nothing.
     */
    public static void open(Context context, ScoreAdItem item) {
        if (item != null && StringUtils.isNotEmpty(item.getUrl())) {
            AppUtils.openUrl(context, item.getUrl());
        }
    }

    /**
     * Opens the link a push message carries; false when it has none, so the caller shows the text.
     */
    public static boolean handleMessage(Context context, PushMessage message) {
        if (message == null || StringUtils.isEmpty(message.getUrl())) return false;
        return AppUtils.openUrl(context, message.getUrl());
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
