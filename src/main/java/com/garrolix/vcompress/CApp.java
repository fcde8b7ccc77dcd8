/*
 * Application subclass that loads the SQLCipher native library on startup, opens the database file
 * with a key from AppFileUtils and creates four tables. It then reads an encoded asset, decodes it
 * into a JSON config and stores its formats and codec lists through the DAOs. applyConfig also
 * rebuilds two in-memory maps between container format and codec name, which getCodecName reads. A
 * lock-guarded task list is shared by code that adds, removes, copies or scans tasks. The static
 * instance field gives other code the single application object once onCreate has set it.
 */
package com.garrolix.vcompress;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.vcompress.entity.Format;
import com.garrolix.vcompress.entity.FormatItem;
import com.garrolix.vcompress.services.ProccessService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.ErrorFormatter;
import unnamed.FileTypes;
import unnamed.FormatDao;
import unnamed.FormatItemDao;
import unnamed.Logger;
import unnamed.BaseApp;
import unnamed.MediaHelper;
import unnamed.MediaSource;
import unnamed.MultiDexHelper;
import unnamed.RecordDao;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.Task;
import unnamed.WatermarkDao;

public class CApp extends BaseApp {
    public static final Logger logger = Logger.forClass(CApp.class);
    /**
     * Static so every caller shares it; each read and write of tasks in this class happens while
     * holding it.
     */
    public static final Lock listLock = new ReentrantLock();
    public static CApp instance = null;

    public static CApp getInstance() {
        return instance;
    }

    public SQLiteDatabase database = null;
    /**
     * applyConfig fills this from the mcodecs entries, mapping format to codec name; nameToFormat
     * holds the reverse mapping.
     */
    public Map formatToName = new HashMap();
    public Map nameToFormat = new HashMap();
    public JSONObject config = new JSONObject();
    public List<Task> tasks = new ArrayList<>();
    public int status = 0;
    /**
     * One field backs getHandler, getSaveDirectory and getSelectedSource and their setters, so
     * setting any one of them changes what all three return.
     */
    public MediaSource handler = null;

    @Override
    public String getAppType() {
        return AppFileUtils.getSaveRootPath(this);
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    /**
     * contains uses equals, so adding a task that is already in the list leaves the list
     * unchanged.
     */
    public void addTask(Task task) {
        listLock.lock();
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        listLock.unlock();
    }

    public void clearTasks() {
        listLock.lock();
        tasks.clear();
        listLock.unlock();
    }

    public final void warmUp() {
    }

    public String getFooterText() {
        String text = getString(StringRes.icp_number);
        return text;
    }

    public String getCodecName(String format) {
        // Null or empty input returns null without touching the map; a format with no map entry
        // also yields null.
        if (StringUtils.isEmpty(format)) return null;
        return (String) formatToName.get(format);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public MediaSource getHandler() {
        return handler;
    }

    public MediaSource getSaveDirectory() { return handler; }

    public void setSaveDirectory(MediaSource dir) { handler = dir; }

    public MediaSource getSelectedSource() { return handler; }

    public void setSelectedSource(MediaSource dir) { handler = dir; }

    /**
     * Turns a numeric JSON array from config into labels. Zero becomes the localized default
     * option in angle brackets, and other numbers keep their toString form, so [0, 720] gives the
     * default label and then "720". clazz must produce Number elements or the cast in the loop
     * fails.
     */
    public List parseDisplayList(String key, Class clazz) {
        List lstl = parseConfigArray(key, clazz);
        List lstDisplay = new ArrayList();
        for (Number number : (List<Number>) lstl) {
            if (number.intValue() == 0) {
                lstDisplay.add("<" + getString(StringRes.default_option) + ">");
            } else {
                lstDisplay.add(number.toString());
            }
        }
        return lstDisplay;
    }

    public List parseConfigArray(String key, Class clazz) {
        String strJsonArray = config.getString(key);
        return JSON.parseArray(strJsonArray, clazz);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Builds a new list while holding the lock, so callers can iterate it without holding listLock
     * while other threads add or remove tasks.
     */
    public List getTasksCopy() {
        listLock.lock();
        List tasks2 = new ArrayList(tasks);
        listLock.unlock();
        return tasks2;
    }

    /**
     * Parses each element of the config array at key into a FormatItem tagged with type, then
     * passes the whole list and the type to replaceAll. applyConfig calls this with 1, 2 and 3 for
     * vcodecs, acodecs and sample_rates.
     */
    public final void loadFormatItems(JSONObject config, String key, int type) {
        FormatItemDao formatItemDao = new FormatItemDao(getDatabase());
        JSONArray configArray = config.getJSONArray(key);

        List<FormatItem> formatItems = new ArrayList();
        for (int i = 0; i < configArray.size(); i++) {

            JSONObject jsonObject = configArray.getJSONObject(i);
            FormatItem item = new FormatItem(jsonObject, type);
            formatItems.add(item);
        }
        formatItemDao.replaceAll(formatItems, type);
    }

    public void loadFormatConfig() {
        try {
            // ErrorFormatter decodes the asset text before JSON parsing; on IOException the stack
            // trace is printed and config keeps its previous value.
            InputStream is = this.getAssets().open("_fmtcfg");
            String configEnc = FileTypes.readText(is, "UTF-8");
            String config = ErrorFormatter.decode(configEnc);
            JSONObject jobConfig = JSON.parseObject(config);
            // MediaHelper must be set up before applyConfig runs, because applyConfig reads its
            // codec names.
            MediaHelper.init(this);
            // Goes through the static instance, so onCreate has to assign instance before calling
            // this.
            getInstance().applyConfig(jobConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hasRunningTask() {
        listLock.lock();
        boolean hasRunning = false;
        // Stops scanning at the first task whose state is 2.
        for (Task task : tasks) {
            if (task.getState() == 2) {
                hasRunning = true;
                break;
            }
        }
        listLock.unlock();
        return hasRunning;
    }

    public void removeTask(Task task) {
        listLock.lock();
        tasks.remove(task);
        listLock.unlock();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDexHelper.install(this);
    }

    public void setHandler(MediaSource handler) {
        this.handler = handler;
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void startProcessService() {
        // Uses the static instance, so it only works after onCreate has assigned it.
        Intent intent = new Intent(CApp.instance, ProccessService.class);
        CApp.instance.startService(intent);
    }

    // 加载配置文件
    public void applyConfig(JSONObject config) {
        // Replaces the whole config that parseConfigArray and parseDisplayList read from.
        this.config = config;
        FormatDao formatDao = new FormatDao(getDatabase());

        JSONArray formatArray = config.getJSONArray("formats");
        List<Format> formats = new ArrayList();
        for (int i = 0; i < formatArray.size(); i++) {
            JSONObject jsonFormat = formatArray.getJSONObject(i);
            Format format = new Format(jsonFormat);
            formats.add(format);
        }
        // Every format from the formats array goes to the DAO in a single saveAll call.
        formatDao.saveAll(formats);

        loadFormatItems(config, "vcodecs", 1);
        loadFormatItems(config, "acodecs", 2);
        loadFormatItems(config, "sample_rates", 3);

        // The comma-separated codec names are split into a set, so duplicates collapse; an empty
        // or null string leaves the set empty.
        String str_codeName = MediaHelper.getCodecNames();
        Set<String> set_codeName = new HashSet<>();
        if (StringUtils.isNotEmpty(str_codeName)) {
            Collections.addAll(set_codeName, str_codeName.split(","));
        }

        for (String name : set_codeName) {
            logger.getClass();
        }

        JSONArray mcodecsArray = config.getJSONArray("mcodecs");
        // Both maps are cleared first, so a missing or empty mcodecs array leaves them empty and
        // no entry from an earlier config survives. If two entries share a format or a name, the
        // later entry wins.
        nameToFormat.clear();
        formatToName.clear();
        if (mcodecsArray != null && mcodecsArray.size() > 0) {
            for (int i = 0; i < mcodecsArray.size(); i++) {
                JSONObject jsonFormat = mcodecsArray.getJSONObject(i);
                String format = jsonFormat.getString("format");
                String codecName = jsonFormat.getString("name");
                formatToName.put(format, codecName);
                nameToFormat.put(codecName, format);

                if (!set_codeName.contains(codecName)) {
                    logger.getClass();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        {
            // Runs before loadFormatConfig, which decodes the asset with ErrorFormatter.
            ErrorFormatter.init(this);
        }
        AppFileUtils.initialize(this);

        super.onCreate();
        // Set before loadFormatConfig, which reaches this object through getInstance.
        instance = this;

        // The SQLCipher native library has to be loaded before the database can be opened.
        System.loadLibrary("sqlcipher");
        String dbName_path = this.getFilesDir().getAbsolutePath() + "/db_enc_v2";
        File file = new File(dbName_path);
        String passwrod = AppFileUtils.getSecret("db_pwd");
        database = SQLiteDatabase.openOrCreateDatabase(file, passwrod, null, null, null);

        // Tables are created before loadFormatConfig writes formats and format items through the
        // DAOs.
        FormatDao.createTable(database);
        FormatItemDao.createTable(database);
        WatermarkDao.createTable(database);
        RecordDao.createTable(database);

        loadFormatConfig();
        AsyncExecutor.execute(this::warmUp);
        // Temporary file cleanup and directory creation run on AsyncExecutor instead of inside
        // onCreate.
        AsyncExecutor.execute(() -> {
            AppFileUtils.clearTempFiles(this);
            AppFileUtils.ensureDirectories(this);
        });
    }
}
