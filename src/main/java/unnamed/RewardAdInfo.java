package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * The mini-app reward task the server hands out: which app to open (wechat, qq or douyin), its app
 * id, the link and an optional prompt.
 */
public class RewardAdInfo
{
    private final String platform;
    private final String appId;
    private final String link;
    private final String message;

    public RewardAdInfo(JSONObject data)
    {
        this.platform = data.getString("platform");
        this.appId = data.getString("appid");
        this.link = data.getString("link");
        this.message = data.getString("message");
    }

    public boolean isWechat()
    {
        return "wechat".equals(platform);
    }

    public boolean isQq()
    {
        return "qq".equals(platform);
    }

    public boolean isDouyin()
    {
        return "douyin".equals(platform);
    }

    public String getAppId()
    {
        return appId;
    }

    public String getLink()
    {
        return link;
    }

    public String getMessage()
    {
        return message;
    }
}
