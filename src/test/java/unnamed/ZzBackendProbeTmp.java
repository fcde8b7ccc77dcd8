package unnamed;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.garrolix.server.BackendServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZzBackendProbeTmp {
    JSONObject call(String url, Map<String, String> h, Map<String, Object> p) throws Exception {
        JSONObject[] out = new JSONObject[1];
        CountDownLatch l = new CountDownLatch(1);
        Downloader.post(url, h, p, new JsonCallback<JSONObject>() {
            public void onSuccess(JSONObject d) { out[0] = d; l.countDown(); }
            public void onFailure(int c, String m, JSONObject d) { System.out.println("FAIL " + c + " " + m); l.countDown(); }
        });
        l.await(60, TimeUnit.SECONDS);
        return out[0];
    }

    @Test
    public void probe() throws Exception {
        BackendServer s = new BackendServer();
        String b = s.start();
        Map<String, Object> p = new HashMap<>();
        JSONObject di = new JSONObject();
        di.put("deviceId", "dev1");
        p.put("deviceInfo", di);
        JSONObject cfg = call(b + "/api/app/config/info", new HashMap<>(), p);
        System.out.println("CFG " + cfg.getJSONObject("data").getString("apk_url"));
        JSONObject login = call(b + "/api/app/account/login/anonymous", new HashMap<>(), p);
        String token = login.getJSONObject("data").getJSONObject("user").getString("token");
        Map<String, String> h = new HashMap<>();
        h.put("token", token);
        p.put("text", "Hello world from the test");
        p.put("voiceId", 1);
        p.put("speed", 0.0);
        p.put("volume", 0.0);
        JSONObject tts = call(b + "/api/audioextractor/tts", h, p);
        System.out.println("TTS " + tts);
        s.setRefuseConfig(true);
        assertEquals(100001, call(b + "/api/app/config/info", new HashMap<>(), p).getIntValue("status"));
        s.stop();
    }
}
