/*
 * Holds an account record and its linked user, read from a fastjson JSONObject. The constructor
 * copies the top-level keys into the account fields, then copies the nested user object into the
 * user fields, each through its setter. The JSON constructor is the only constructor, so every
 * instance is built from parsed JSON. The fields are public and mutable, so other code can read or
 * change them directly as well as through the getters and setters.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class UserProfile
{
    /**
     * Account id, returned by both getId and getAccountId; userId holds the nested user's own id.
     */
    public Long id = null;
    public String deviceId = null;
    public String deviceName = null;
    public boolean vip = false;
    /**
     * The Integer fields start at 0, and the constructor overwrites them with getIntValue, which
     * yields 0 for a missing key. As a result these fields never end up null when read from JSON,
     * continueSignInCount included.
     */
    public Integer score = 0;
    public boolean signIned;
    public Integer continueSignInCount;
    public Integer signScore = 0;
    public Integer rewardAdScore = 0;
    public Integer vipDays = 0;
    /**
     * Stays null when the JSON value is missing or empty.
     */
    public Date vipExpireDate = null;
    public String iosDeviceToken = null;
    public String fcmDeviceToken = null;
    public boolean canMiniRewardAd = false;

    public Long userId = null;
    public String avatar = null;
    public String name = null;
    public String username = null;
    public String gender = null;
    public String status = null;
    public String token = null;
    public Date tokenExpire = null;
    public Long getId()
    {
        return id;
    }
    public Long getAccountId()
    {
        return id;
    }
    public void setId(Long id)
    {
        this.id = id;
    }
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
    public boolean isVip()
    {
        return vip;
    }
    public void setVip(boolean vip)
    {
        this.vip = vip;
    }
    public Integer getScore()
    {
        return score;
    }
    public void setScore(Integer score)
    {
        this.score = score;
    }
    public boolean isSignIned()
    {
        return signIned;
    }
    public void setSignIned(boolean signIned)
    {
        this.signIned = signIned;
    }
    public void setContinueSignInCount(Integer continueSignInCount)
    {
        this.continueSignInCount = continueSignInCount;
    }
    public Integer getSignScore()
    {
        return signScore;
    }
    public void setSignScore(Integer signScore)
    {
        this.signScore = signScore;
    }
    public Integer getRewardAdScore()
    {
        return rewardAdScore;
    }
    public void setRewardAdScore(Integer rewardAdScore)
    {
        this.rewardAdScore = rewardAdScore;
    }
    public Integer getVipDays()
    {
        return vipDays;
    }
    public void setVipDays(Integer vipDays)
    {
        this.vipDays = vipDays;
    }
    public Date getVipExpireDate()
    {
        return vipExpireDate;
    }
    public void setVipExpireDate(Date vipExpireDate)
    {
        this.vipExpireDate = vipExpireDate;
    }
    public void setIosDeviceToken(String iosDeviceToken)
    {
        this.iosDeviceToken = iosDeviceToken;
    }
    public String getFcmDeviceToken()
    {
        return fcmDeviceToken;
    }
    public void setFcmDeviceToken(String fcmDeviceToken)
    {
        this.fcmDeviceToken = fcmDeviceToken;
    }
    public boolean isCanMiniRewardAd()
    {
        return canMiniRewardAd;
    }
    public void setCanMiniRewardAd(boolean canMiniRewardAd)
    {
        this.canMiniRewardAd = canMiniRewardAd;
    }
    public String getAvatar()
    {
        return avatar;
    }
    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setUserId(Long userId)
    {
        this.userId = userId;
    }
    public void setGender(String gender)
    {
        this.gender = gender;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getToken()
    {
        return token;
    }
    public void setToken(String token)
    {
        this.token = token;
    }
    public void setTokenExpire(Date tokenExpire)
    {
        this.tokenExpire = tokenExpire;
    }
    public void setUsername(String username)
    {
        this.username = username;
    }
    public UserProfile(JSONObject jo)
    {
        // getLong returns null when the key is absent, unlike the Value getters below, which fall
        // back to false or 0.
        setId(jo.getLong("id"));
        setDeviceId(jo.getString("deviceId"));
        setDeviceName(jo.getString("deviceName"));
        setVip(jo.getBooleanValue("vip"));
        setScore(jo.getIntValue("score"));
        setSignIned(jo.getBooleanValue("signIned"));
        setContinueSignInCount(jo.getIntValue("continueSignInCount"));
        setSignScore(jo.getIntValue("signScore"));
        setRewardAdScore(jo.getIntValue("rewardAdScore"));
        setVipDays(jo.getIntValue("vipDays"));
        // Read as a string and parsed with the yyyy-MM-dd HH:mm:ss pattern only when it is
        // non-empty, so an absent value keeps the field null.
        String vipExpireDate = jo.getString("vipExpireDate");
        if (StringUtils.isNotEmpty(vipExpireDate))
        {
            setVipExpireDate(StringUtils.parseDate(vipExpireDate, "yyyy-MM-dd HH:mm:ss"));
        }
        setIosDeviceToken(jo.getString("iosDeviceToken"));
        setFcmDeviceToken(jo.getString("fcmDeviceToken"));
        setCanMiniRewardAd(jo.getBooleanValue("canMiniRewardAd"));

        // Requires a nested user object, because the reads below use it without a null check.
        JSONObject user = jo.getJSONObject("user");
        setAvatar(user.getString("avatar"));
        setGender(user.getString("gender"));
        setUserId(user.getLong("id"));
        setName(user.getString("name"));
        setStatus(user.getString("status"));
        setToken(user.getString("token"));
        // Unlike vipExpireDate's fixed pattern, tokenExpire goes through fastjson's own date
        // conversion.
        setTokenExpire(user.getDate("tokenExpire"));
        setUsername(user.getString("username"));

    }
}
