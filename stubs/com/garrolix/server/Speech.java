// Stands in for the maker's text-to-speech / speech-to-text service and its remote task records.
// TTS hands on to Debian's espeak-ng (speed and pitch from the request, mp3 made by ffmpeg); STT converts
// the upload to 16 kHz mono wav with ffmpeg and hands on to pocketsphinx (pocketsphinx-en-us model).
// Points are charged by the server's rule (per character / per started minute); tasks live in memory
// and their files are served from the server's temp folder.
package com.garrolix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.garrolix.server.BackendServer.err;
import static com.garrolix.server.BackendServer.now;
import static com.garrolix.server.BackendServer.ok;

class Speech {

    private final BackendServer server;
    private final Map<Long, JSONObject> tasks = new LinkedHashMap<>();
    private final Map<Long, Long> owners = new LinkedHashMap<>();

    Speech(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Handler> routes) {
        routes.put("/api/audioextractor/ttscfg", this::ttsConfig);
        routes.put("/api/audioextractor/tts", this::tts);
        routes.put("/api/audioextractor/sttcfg", this::sttConfig);
        routes.put("/api/audioextractor/stt", this::stt);
        routes.put("/api/audioextractor/stt/save", this::sttSave);
        routes.put("/api/audioextractor/task/list", this::list);
        routes.put("/api/audioextractor/task/detail", this::detail);
        routes.put("/api/audioextractor/task/delete", this::delete);
    }

    /** Runs a command; returns its standard output, or throws with its error output. */
    static String run(int timeoutSeconds, String... cmd) throws IOException, InterruptedException {
        File err = File.createTempFile("cmd", ".err");
        try {
            Process p = new ProcessBuilder(cmd).redirectError(err).start();
            p.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException(cmd[0] + " timed out");
            }
            if (p.exitValue() != 0) {
                throw new IOException(cmd[0] + " failed: " + new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim());
            }
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            err.delete();
        }
    }

    private JSONObject rules(String key) {
        return server.serverData().getJSONObject(key);
    }

    private JSONObject voice(long voiceId) {
        for (Object o : rules("tts").getJSONArray("voices")) {
            if (((JSONObject) o).getLongValue("voiceId") == voiceId) return (JSONObject) o;
        }
        return null;
    }

    /** {} -> {maxCharCount, scorePerChar, scorePerCharAdvanced, voices[{voiceId,name,female,child,dialect,foreign,premium,sampleUrl}]} */
    private Object ttsConfig(BackendServer.Call c) {
        if (c.account == null) return Accounts.needLogin();
        JSONObject t = rules("tts");
        JSONObject data = new JSONObject(true);
        data.put("maxCharCount", t.getInteger("maxCharCount"));
        data.put("scorePerChar", t.getDouble("scorePerChar"));
        data.put("scorePerCharAdvanced", t.getDouble("scorePerCharAdvanced"));
        JSONArray voices = new JSONArray();
        for (Object o : t.getJSONArray("voices")) {
            JSONObject v = (JSONObject) ((JSONObject) o).clone();
            v.remove("espeak");
            v.put("id", v.get("voiceId"));
            v.put("sampleUrl", server.getUrl() + "/tts/sample/ae_" + v.get("voiceId") + ".mp3");
            voices.add(v);
        }
        data.put("voices", voices);
        return ok(data);
    }

    /** GET /tts/sample/ae_N.mp3: a short spoken sample of voice N. */
    Object sample(BackendServer.Call c) throws Exception {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1);
        JSONObject v = name.matches("ae_\\d+\\.mp3") ? voice(Long.parseLong(name.substring(3, name.length() - 4))) : null;
        if (v == null) return err(BackendServer.NOT_FOUND, "no such voice");
        File mp3 = new File(server.getFileDir(), "sample_" + v.getLongValue("voiceId") + ".mp3");
        synchronized (this) {
            if (!mp3.isFile()) synthesize("This is the voice " + v.getString("name") + ".", v, 0, 0, mp3);
        }
        return new BackendServer.Raw(200, "audio/mpeg", null, mp3);
    }

    private static void synthesize(String text, JSONObject voice, double speed, double pitch, File mp3) throws Exception {
        File wav = File.createTempFile("tts", ".wav");
        try {
            // speed and pitch come as -1..1 around the normal voice
            int wpm = (int) Math.round(175 * Math.pow(2, Math.max(-1, Math.min(1, speed))));
            int p = (int) Math.round(50 + 49 * Math.max(-1, Math.min(1, pitch)));
            run(120, "espeak-ng", "-v", voice.getString("espeak"), "-s", "" + wpm, "-p", "" + p, "-w", wav.getAbsolutePath(), "--", text);
            run(120, "ffmpeg", "-y", "-loglevel", "error", "-i", wav.getAbsolutePath(), "-codec:a", "libmp3lame", "-b:a", "64k", mp3.getAbsolutePath());
        } finally {
            wav.delete();
        }
    }

    /** {accountId, text, voiceId, speed, volume (the pitch slider), saveFileName} -> TaskInfo */
    private Object tts(BackendServer.Call c) throws Exception {
        Accounts.Account a = c.account;
        if (a == null) return Accounts.needLogin();
        JSONObject t = rules("tts");
        String text = c.str("text");
        if (text == null || text.trim().isEmpty()) return err(BackendServer.INVALID, "text is empty");
        if (text.length() > t.getIntValue("maxCharCount")) return err(BackendServer.INVALID, "text is longer than " + t.getIntValue("maxCharCount"));
        JSONObject v = voice(c.num("voiceId", -1));
        if (v == null) return err(BackendServer.NOT_FOUND, "no such voice");
        boolean premium = v.getBooleanValue("premium");
        if (premium && !a.isVip()) return err(BackendServer.VIP_REQUIRED, "VIP required for this voice");
        int cost = (int) Math.ceil(text.length() * (premium ? t.getDoubleValue("scorePerCharAdvanced") : t.getDoubleValue("scorePerChar")));
        if (a.score() < cost) return err(BackendServer.NOT_ENOUGH_SCORE, "not enough points");
        String title = c.str("saveFileName") == null ? "tts" : c.str("saveFileName");
        File mp3 = server.newFile(title + ".mp3");
        synthesize(text, v, c.dbl("speed", 0), c.body.containsKey("pitch") ? c.dbl("pitch", 0) : c.dbl("volume", 0), mp3);
        if (cost > 0 && !server.accounts.deduct(a, cost, "TTS " + text.length() + " characters")) {
            mp3.delete();
            return err(BackendServer.NOT_ENOUGH_SCORE, "not enough points");
        }
        JSONObject input = new JSONObject(true);
        input.put("path", "text.txt");
        input.put("text", text);
        return ok(addTask(a, "TTS", title, input, output(mp3, mp3.getName(), null), cost));
    }

    /** {} -> {maxMinutes, ratio (points a started minute), fileSize (max bytes), options[{label,value}]} */
    private Object sttConfig(BackendServer.Call c) {
        if (c.account == null) return Accounts.needLogin();
        JSONObject s = (JSONObject) rules("stt").clone();
        return ok(s);
    }

    /**
     * The audio or video file as the raw body (query: fileName, option) or as base64 "data" in a JSON
     * body with "fileName" and "option". Recognises it and stores the text as a task: {taskId, text, task}.
     */
    private Object stt(BackendServer.Call c) throws Exception {
        Accounts.Account a = c.account;
        if (a == null) return Accounts.needLogin();
        JSONObject s = rules("stt");
        byte[] bytes = c.upload();
        if (bytes == null || bytes.length == 0) return err(BackendServer.INVALID, "no file");
        if (bytes.length > s.getLongValue("fileSize")) return err(BackendServer.INVALID, "file is too large");
        String name = c.str("fileName", "name") == null ? "audio" : c.str("fileName", "name");
        File in = server.newFile(name);
        Files.write(in.toPath(), bytes);
        File wav = File.createTempFile("stt", ".wav");
        try {
            double seconds;
            try {
                seconds = Double.parseDouble(run(60, "ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", in.getAbsolutePath()).trim());
            } catch (Exception e) {
                in.delete();
                return err(BackendServer.INVALID, "not an audio or video file");
            }
            int minutes = Math.max(1, (int) Math.ceil(seconds / 60.0));
            if (minutes > s.getIntValue("maxMinutes")) {
                in.delete();
                return err(BackendServer.INVALID, "longer than " + s.getIntValue("maxMinutes") + " minutes");
            }
            int cost = (int) Math.ceil(minutes * s.getDoubleValue("ratio"));
            if (a.score() < cost) {
                in.delete();
                return err(BackendServer.NOT_ENOUGH_SCORE, "not enough points");
            }
            run(300, "ffmpeg", "-y", "-loglevel", "error", "-i", in.getAbsolutePath(), "-vn", "-ar", "16000", "-ac", "1", "-acodec", "pcm_s16le", wav.getAbsolutePath());
            String text = run(600, "pocketsphinx_continuous", "-infile", wav.getAbsolutePath(), "-logfn", "/dev/null").trim().replaceAll("\\s*\\n\\s*", "\n");
            if (cost > 0 && !server.accounts.deduct(a, cost, "STT " + minutes + " min")) {
                in.delete();
                return err(BackendServer.NOT_ENOUGH_SCORE, "not enough points");
            }
            String title = c.str("title") == null ? "stt" : c.str("title");
            File txt = server.newFile(title + ".txt");
            Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
            JSONObject input = output(in, name, null);
            JSONObject task = addTask(a, "STT", title, input, output(txt, txt.getName(), text), cost);
            task.put("option", c.str("option"));
            JSONObject data = new JSONObject(true);
            data.put("taskId", task.getLong("id"));
            data.put("text", text);
            data.put("task", task);
            return ok(data);
        } finally {
            wav.delete();
        }
    }

    /**
     * {taskId, title, saveInputAudio} renames the task the recognition made (and drops its input unless
     * kept); without a taskId, {text, title} stores the text as a new task. -> TaskInfo
     */
    private synchronized Object sttSave(BackendServer.Call c) throws IOException {
        Accounts.Account a = c.account;
        if (a == null) return Accounts.needLogin();
        String title = c.str("title", "saveFileName");
        long id = c.num("taskId", -1);
        if (id > 0) {
            JSONObject task = tasks.get(id);
            if (task == null || owners.get(id) != a.id) return err(BackendServer.NOT_FOUND, "no such task");
            if (title != null) task.put("title", title);
            if (c.body.containsKey("saveInputAudio") && !c.bool("saveInputAudio")) task.put("inputs", new JSONArray());
            return ok(task);
        }
        String text = c.str("text");
        if (text == null) return err(BackendServer.INVALID, "text is empty");
        String t = title == null ? "stt" : title;
        File txt = server.newFile(t + ".txt");
        Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return ok(addTask(a, "STT", t, null, output(txt, txt.getName(), text), 0));
    }

    private JSONObject output(File f, String name, String text) {
        JSONObject o = new JSONObject(true);
        o.put("path", name);
        o.put("downloadUrl", server.fileUrl(f));
        o.put("remoteUrl", server.fileUrl(f));
        o.put("local", false);
        o.put("size", f.length());
        o.put("createdAt", now());
        if (text != null) o.put("text", text);
        if (text == null) {
            try {
                JSONObject probe = JSON.parseObject(run(60, "ffprobe", "-v", "error", "-of", "json", "-show_streams", "-show_format", f.getAbsolutePath()));
                JSONObject fmt = probe.getJSONObject("format");
                o.put("duration", fmt.getDouble("duration"));
                for (Object so : probe.getJSONArray("streams")) {
                    JSONObject st = (JSONObject) so;
                    if ("audio".equals(st.getString("codec_type"))) {
                        o.put("audioCodec", st.getString("codec_name"));
                        o.put("sampleRate", st.getInteger("sample_rate"));
                        o.put("channelLayout", st.getString("channel_layout"));
                        o.put("audioBitrate", st.getLong("bit_rate"));
                    } else if ("video".equals(st.getString("codec_type"))) {
                        o.put("videoCodec", st.getString("codec_name"));
                        o.put("width", st.getInteger("width"));
                        o.put("height", st.getInteger("height"));
                        o.put("videoBitrate", st.getLong("bit_rate"));
                    }
                }
            } catch (Exception ignored) {
                // not a media file: size and name are enough
            }
        }
        return o;
    }

    private synchronized JSONObject addTask(Accounts.Account a, String type, String title, JSONObject input, JSONObject output, int cost) {
        JSONObject t = new JSONObject(true);
        long id = Accounts.nextId();
        t.put("id", id);
        t.put("taskId", id);
        t.put("type", type);
        t.put("title", title);
        t.put("status", "SUCCESS");
        t.put("vip", a.isVip());
        t.put("score", cost);
        t.put("createdTime", now());
        t.put("progressText", "100%");
        JSONArray inputs = new JSONArray();
        if (input != null) inputs.add(input);
        t.put("inputs", inputs);
        JSONArray outputs = new JSONArray();
        outputs.add(output);
        t.put("outputs", outputs);
        tasks.put(id, t);
        owners.put(id, a.id);
        return t;
    }

    /** {page (0-based), size (default 20), type (optional TTS/STT)} -> {number, totalPages, totalElements, content[TaskInfo]} newest first */
    private synchronized Object list(BackendServer.Call c) {
        Accounts.Account a = c.account;
        if (a == null) return Accounts.needLogin();
        String type = c.str("type");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject t : tasks.values()) {
            if (owners.get(t.getLong("id")) == a.id && (type == null || type.equalsIgnoreCase(t.getString("type")))) mine.add(0, t);
        }
        int size = (int) Math.max(1, c.num("size", 20));
        int page = (int) Math.max(0, c.num("page", 0));
        JSONArray content = new JSONArray();
        for (int i = page * size; i < mine.size() && content.size() < size; i++) content.add(mine.get(i));
        JSONObject data = new JSONObject(true);
        data.put("number", page);
        data.put("totalPages", (mine.size() + size - 1) / size);
        data.put("totalElements", mine.size());
        data.put("content", content);
        return ok(data);
    }

    private synchronized Object detail(BackendServer.Call c) {
        if (c.account == null) return Accounts.needLogin();
        long id = c.num("taskId", c.num("id", -1));
        JSONObject t = tasks.get(id);
        if (t == null || owners.get(id) != c.account.id) return err(BackendServer.NOT_FOUND, "no such task");
        return ok(t);
    }

    /** {taskId} or {ids:[...]}: removes the tasks and their files. */
    private synchronized Object delete(BackendServer.Call c) {
        if (c.account == null) return Accounts.needLogin();
        List<Long> ids = new ArrayList<>();
        JSONArray arr = c.body.getJSONArray("ids");
        if (arr != null) {
            for (Object o : arr) ids.add(Long.parseLong(String.valueOf(o)));
        } else {
            ids.add(c.num("taskId", c.num("id", -1)));
        }
        int removed = 0;
        for (long id : ids) {
            JSONObject t = tasks.get(id);
            if (t == null || owners.get(id) != c.account.id) continue;
            for (String k : new String[]{"inputs", "outputs"}) {
                for (Object o : t.getJSONArray(k)) {
                    String url = ((JSONObject) o).getString("downloadUrl");
                    if (url != null) new File(server.getFileDir(), java.net.URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), StandardCharsets.UTF_8)).delete();
                }
            }
            tasks.remove(id);
            owners.remove(id);
            removed++;
        }
        return removed == 0 ? err(BackendServer.NOT_FOUND, "no such task") : ok(removed);
    }
}
