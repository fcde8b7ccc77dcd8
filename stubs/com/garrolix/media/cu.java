/*
 * Replacement for the media engine com.garrolix.media.cu (the maker's native library, not
 * available). Media info (a) and processing (ex) hand on to Debian's ffprobe/ffmpeg through
 * ProcessBuilder; the commands are the plain ffmpeg argument lines of the app's script templates
 * (assets/scripts.json). The preview player (pl) is a renderer and only a plain stand-in: it puts a
 * blank surface into the screen's player view group and reports its size and a running play time.
 * The account ticket handed to ex is not used.
 */
package com.garrolix.media;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.media.listeners.OnPlayerCallback;
import com.garrolix.media.listeners.OnProcessingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class cu {

    private static final String FFMPEG = "ffmpeg";
    private static final String FFPROBE = "ffprobe";
    private static final int LOG_KEEP = 8000;

    private static Context context;
    private static boolean flag;
    private static String version;
    private static String encoders;
    private static final Map<OnPlayerCallback, Thread> players = new IdentityHashMap<>();

    /** Init with the application. */
    public static void ii(Context app) {
        context = app;
    }

    /** Engine switch set at start-up; kept, it changes nothing here. */
    public static void fds(boolean b) {
        flag = b;
    }

    /** Engine version: the first line of `ffmpeg -version`. */
    public static synchronized String d() {
        if (version == null) {
            List<String> lines = run(Arrays.asList(FFMPEG, "-version"));
            version = lines.isEmpty() ? "" : lines.get(0);
        }
        return version;
    }

    /** Names of the encoders ffmpeg has, comma-joined (asked once). */
    public static synchronized String encoders() {
        if (encoders == null) {
            StringBuilder sb = new StringBuilder();
            boolean body = false;
            for (String line : run(Arrays.asList(FFMPEG, "-hide_banner", "-encoders"))) {
                String[] parts = line.trim().split("\\s+");
                if (body && parts.length >= 2) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(parts[1]);
                } else if (parts[0].startsWith("---")) {
                    body = true;
                }
            }
            encoders = sb.toString();
        }
        return encoders;
    }

    /** Usage events of the native engine: nothing to record here. */
    public static void fsuev(Context ctx, int event) {
    }

    public static void fsued(Context ctx, int event, double value) {
    }

    /**
     * Media info of a file as JSON: {"path","duration","size","bit_rate","format","streams":[
     * {"index","type":"video"|"audio","codec","width","height","duration","frame_rate","bit_rate",
     * "sample_rate","channels","channel_layout"}]}, or null when ffprobe can't read it; the layout is
     * the channel mask of the channel count (mono is front centre, 4). Streams other than audio and
     * video, and attached cover pictures, are left out.
     */
    public static String a(String path) {
        if (path == null || !new File(path).isFile()) return null;
        List<String> out = run(Arrays.asList(FFPROBE, "-v", "error", "-print_format", "json", "-show_format", "-show_streams", path));
        JSONObject probe;
        try {
            probe = JSON.parseObject(String.join("\n", out));
        } catch (RuntimeException e) {
            return null;
        }
        if (probe == null || probe.getJSONObject("format") == null) return null;
        JSONObject format = probe.getJSONObject("format");
        JSONObject info = new JSONObject();
        info.put("path", path);
        info.put("duration", format.getDoubleValue("duration"));
        info.put("size", format.getLongValue("size"));
        info.put("bit_rate", format.getLongValue("bit_rate"));
        info.put("format", format.getString("format_name"));
        JSONArray streams = new JSONArray();
        JSONArray ps = probe.getJSONArray("streams");
        for (int i = 0; ps != null && i < ps.size(); i++) {
            JSONObject s = ps.getJSONObject(i);
            String type = s.getString("codec_type");
            JSONObject disposition = s.getJSONObject("disposition");
            if (disposition != null && disposition.getIntValue("attached_pic") == 1) continue;
            if (!"video".equals(type) && !"audio".equals(type)) continue;
            JSONObject st = new JSONObject();
            st.put("index", s.getIntValue("index"));
            st.put("type", type);
            st.put("codec", s.getString("codec_name"));
            st.put("width", s.getIntValue("width"));
            st.put("height", s.getIntValue("height"));
            st.put("duration", s.containsKey("duration") ? s.getDoubleValue("duration") : info.getDoubleValue("duration"));
            st.put("frame_rate", rate(s.getString("avg_frame_rate")));
            st.put("bit_rate", s.getLongValue("bit_rate"));
            st.put("sample_rate", s.getIntValue("sample_rate"));
            st.put("channels", s.getIntValue("channels"));
            st.put("channel_layout", s.getIntValue("channels") == 1 ? 4L : (1L << s.getIntValue("channels")) - 1);
            streams.add(st);
        }
        info.put("streams", streams);
        return info.toJSONString();
    }

    /**
     * Runs one ffmpeg command (a plain argument line; double quotes group an argument). Progress
     * goes to the listener as seconds of output written; wantToStop ends the run. Returns true
     * when ffmpeg finished with exit code 0.
     */
    public static boolean ex(String cmd, String ticket, OnProcessingListener l) {
        List<String> args = new ArrayList<>(Arrays.asList(FFMPEG, "-hide_banner", "-nostdin", "-y", "-nostats", "-progress", "pipe:1"));
        args.addAll(split(cmd));
        if (l != null) l.onProcessBegin(cmd);
        final StringBuilder log = new StringBuilder();
        boolean ok = false;
        boolean stopped = false;
        try {
            Process p = new ProcessBuilder(args).start();
            Thread err = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        synchronized (log) {
                            log.append(line).append('\n');
                            if (log.length() > LOG_KEEP) log.delete(0, log.length() - LOG_KEEP);
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            err.start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (l == null) continue;
                    if (line.startsWith("out_time_us=")) {
                        try {
                            l.onProcessUpdated(cmd, Long.parseLong(line.substring(12).trim()) / 1000000.0);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    if (!stopped && l.wantToStop(cmd)) {
                        stopped = true;
                        p.destroy();
                    }
                }
            }
            ok = p.waitFor() == 0 && !stopped;
            err.join();
        } catch (IOException e) {
            log.append(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (l != null) l.onProcessEnd(cmd, ok, log.toString());
        return ok;
    }

    /**
     * Preview player stand-in: no picture. Adds a blank surface to the callback's player view
     * group, reports its size once laid out, then the play time every 200 ms, from the -ss before the
     * first input up to that input's duration. A new call for the same callback ends the previous
     * one; so does the view group leaving its window.
     */
    public static boolean pl(String cmd, OnPlayerCallback cb) {
        if (cb == null) return false;
        final ViewGroup group = cb.getPlayerViewGroup();
        final List<String> args = split(cmd);
        Thread t = new Thread(() -> play(args, group, cb), "cu-player");
        t.setDaemon(true);
        synchronized (players) {
            Thread old = players.put(cb, t);
            if (old != null) old.interrupt();
        }
        t.start();
        return true;
    }

    private static void play(List<String> args, ViewGroup group, OnPlayerCallback cb) {
        if (group != null) {
            group.post(() -> {
                if (group.findViewWithTag("cu-surface") == null) {
                    View surface = new View(group.getContext());
                    surface.setTag("cu-surface");
                    surface.setBackgroundColor(Color.BLACK);
                    group.addView(surface, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
        }
        int i = args.indexOf("-i");
        int ss = args.indexOf("-ss");
        double duration = 0;
        double from = ss >= 0 && ss < i ? seconds(args.get(ss + 1)) : 0;
        if (i >= 0 && i + 1 < args.size()) {
            String json = a(args.get(i + 1));
            if (json != null) duration = JSON.parseObject(json).getDoubleValue("duration");
        }
        int w = 0, h = 0;
        long start = System.currentTimeMillis();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (w > 0 && !group.isAttachedToWindow()) break;
                if (group != null && (group.getWidth() != w || group.getHeight() != h) && group.getWidth() > 0 && group.getHeight() > 0) {
                    w = group.getWidth();
                    h = group.getHeight();
                    cb.onSurfaceViewSizeChanged(w, h);
                    start = System.currentTimeMillis();
                }
                if (w > 0) {
                    double now = from + (System.currentTimeMillis() - start) / 1000.0;
                    boolean end = now >= duration;
                    cb.onCurrentTime(end ? duration : now, end);
                    if (end) break;
                }
                Thread.sleep(200);
            }
        } catch (InterruptedException ignored) {
        } finally {
            synchronized (players) {
                if (players.get(cb) == Thread.currentThread()) players.remove(cb);
            }
        }
    }

    /**
     * Fonts in fontDir and in the directory whose path is given as char codes: {"fonts":[{"name",
     * "path"}]}.
     */
    public static String fi(String fontDir, long[] otherDir) {
        StringBuilder other = new StringBuilder();
        for (long c : otherDir) other.append((char) c);
        JSONArray fonts = new JSONArray();
        for (String dir : new String[]{fontDir, other.toString()}) {
            File[] files = dir == null || dir.isEmpty() ? null : new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                String lower = name.toLowerCase();
                if (!lower.endsWith(".ttf") && !lower.endsWith(".otf") && !lower.endsWith(".ttc")) continue;
                JSONObject f = new JSONObject();
                f.put("name", name.substring(0, name.lastIndexOf('.')));
                f.put("path", files[i].getAbsolutePath());
                fonts.add(f);
            }
        }
        JSONObject ret = new JSONObject();
        ret.put("fonts", fonts);
        return ret.toJSONString();
    }

    /** Splits an argument line on white space; double quotes group an argument and are dropped. */
    static List<String> split(String cmd) {
        List<String> out = new ArrayList<>();
        if (cmd == null) return out;
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, any = false;
        for (int i = 0; i < cmd.length(); i++) {
            char c = cmd.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) out.add(cur.toString());
                cur.setLength(0);
                any = false;
            } else {
                cur.append(c);
                any = true;
            }
        }
        if (any) out.add(cur.toString());
        return out;
    }

    /** Seconds of an ffmpeg time: "SS.m" or "[HH:]MM:SS.m". */
    private static double seconds(String t) {
        double v = 0;
        try {
            for (String part : t.split(":")) v = v * 60 + Double.parseDouble(part);
        } catch (RuntimeException e) {
            return 0;
        }
        return v;
    }

    private static double rate(String r) {
        if (r == null) return 0;
        String[] p = r.split("/");
        try {
            double n = Double.parseDouble(p[0]);
            double d = p.length > 1 ? Double.parseDouble(p[1]) : 1;
            return d == 0 ? 0 : n / d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Runs a tool and returns its standard output lines (empty on failure). */
    private static List<String> run(List<String> command) {
        List<String> lines = new ArrayList<>();
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) lines.add(line);
            }
            if (p.waitFor() != 0) lines.clear();
        } catch (IOException e) {
            lines.clear();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            lines.clear();
        }
        return lines;
    }
}
