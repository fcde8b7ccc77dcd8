/*
 * Static wrappers around calls on cu. init loads native-lib once and calls cu.ii and cu.fds; the
 * other methods pass JSON requests or paths to cu and turn the replies into app types.
 * processVideo and playMedia catch exceptions, report them to Analytics and return false.
 * processVideo also tracks a start event and a success or failure event. loadFonts and
 * loadFileInfo parse the JSON replies with fastjson and give an empty list or null when the call
 * fails or returns nothing.
 */
package unnamed;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.media.cu;
import com.garrolix.media.listeners.OnPlayerCallback;
import com.garrolix.media.listeners.OnProcessingListener;
import com.garrolix.vcompress.CApp;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaHelper
{
    public static final Logger LOG = Logger.getLogger(MediaHelper.class);
    /**
     * Set once init has loaded the library and run setup.
     */
    public static boolean loaded = false;

    public static boolean processVideo(String json, OnProcessingListener onProcessingListener)
    {
        boolean rt;

        // Tracked before the call, so each attempt is counted even when it throws.
        Analytics.getInstance().trackEvent(CApp.getInstance(), "point_0003");
        try
        {
            // Passes the account ticket from AccountManager along with the request and the
            // listener.
            rt = cu.ex(json, AccountManager.getInstance().getTicket(CApp.getInstance()), onProcessingListener);
        }
        catch (Exception e)
        {
            rt = false;
            e.printStackTrace();
            Analytics.getInstance().reportException(CApp.getInstance(), e);
        }

        // A false return and an exception both end up here: the failure event is tracked, and the
        // request JSON, as formatted by ErrorFormatter, is reported as an error.
        if (!rt)
        {
            Analytics.getInstance().trackEvent(CApp.getInstance(), "point_0005");
            String errorString = ErrorFormatter.format(json);
            Analytics.getInstance().reportError(CApp.getInstance(), errorString);
        }
        else
        {
            Analytics.getInstance().trackEvent(CApp.getInstance(), "point_0004");
        }

        return rt;
    }

    public static boolean playMedia(String json, OnPlayerCallback onPlayerCallback)
    {
        boolean rt;

        try
        {
            rt = cu.pl(json, onPlayerCallback);
        }
        catch (Exception e)
        {
            rt = false;
            e.printStackTrace();
            Analytics.getInstance().reportException(CApp.getInstance(), e);
        }

        return rt;
    }

    public static void setFsuEvent(CApp cApp, int i)
    {
        cu.fsuev(cApp, i);
    }

    public static void setFsuEventValue(CApp cApp, int i, double d)
    {
        cu.fsued(cApp, i, d);
    }

    /**
     * A null or empty googleFontDirPath becomes an empty string, and each of its chars is widened
     * to a long before the call; for example, "ab" becomes {97, 98}. An exception leaves json null
     * and yields an empty list, and so does a missing fonts array. Otherwise each entry becomes a
     * FontInfo. Parsing sits outside the try, so malformed JSON propagates to the caller.
     */
    public static List loadFonts(String fontDirPath, String googleFontDirPath)
    {
        List list = new ArrayList();

        String json = null;
        try
        {
            if (StringUtils.isEmpty(googleFontDirPath))
            {
                googleFontDirPath = "";
            }
            char[] charArray = googleFontDirPath.toCharArray();
            long[] jArr = new long[charArray.length];
            for (int i = 0; i < charArray.length; i++)
            {
                jArr[i] = charArray[i];
            }
            json = cu.fi(fontDirPath, jArr);
        }
        catch (Exception e)
        {
            Analytics.getInstance().reportException(CApp.getInstance(), e);
            e.printStackTrace();
        }

        if (StringUtils.isNotEmpty(json))
        {
            JSONObject obj = JSON.parseObject(json);
            JSONArray ids = obj.getJSONArray("fonts");

            for (int j = 0; ids != null && j < ids.size(); j++)
            {
                JSONObject jo = ids.getJSONObject(j);
                list.add(new FontInfo(jo));
            }
        }
        return list;
    }

    /**
     * Returns null when the call throws or returns an empty string; an exception also tracks its
     * own event. Parsing sits outside the try, so a malformed reply is not caught here.
     */
    public static FileInfo loadFileInfo(String json)
    {
        FileInfo fileInfo = null;

        String b;
        try
        {
            b = cu.a(json);
        }
        catch (Exception e)
        {
            Analytics.getInstance().trackEvent(CApp.getInstance(), "point_176");
            Analytics.getInstance().reportException(CApp.getInstance(), e);
            e.printStackTrace();
            b = null;
        }
        if (StringUtils.isNotEmpty(b))
        {
            JSONObject parseObject = JSON.parseObject(b);
            fileInfo = new FileInfo(parseObject);
        }
        return fileInfo;
    }

    /**
     * Comma-joined names of the encoders the engine has.
     */
    public static String getCodecNames()
    {
        return cu.encoders();
    }

    public static String getMediaVersion()
    {
        String g = cu.d();
        return g;
    }

    /**
     * synchronized together with the loaded flag, so repeated or concurrent calls load the library
     * and run setup only once. If loading throws, loaded stays false and a later call tries again.
     */
    public static synchronized void init(Application application)
    {
        if (!MediaHelper.loaded)
        {
            System.loadLibrary("native-lib");
            cu.ii(application);
            cu.fds(true);
            loaded = true;
        }
    }
}
