package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a screenshot into text a form can carry: the image is uploaded to the server's file store
 * (/api/infra/file/upload) and its address comes back as the text.
 */
public class ImageTextExtractor {

    public static void extract(BaseApp app, File imageFile, TextExtractCallback callback) {
        AsyncExecutor.execute(() -> {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(imageFile.toPath());
            } catch (Exception e) {
                callback.onResult(false, String.valueOf(e.getMessage()), null);
                return;
            }
            String url = app.resolveBaseUrl() + "/api/infra/file/upload";
            LoginApiClient ac = new LoginApiClient(app, null);
            Map<String, Object> params = new HashMap<>();
            params.put("deviceInfo", ac.getDeviceInfo());
            params.put("fileName", imageFile.getName());
            params.put("data", Base64.getEncoder().encodeToString(bytes));
            callback.onProgress(0, bytes.length);
            Downloader.post(url, ac.getHeaders(), params, new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    if (data.getIntValue("status") == 0 && StringUtils.isNotEmpty(data.getString("data"))) {
                        callback.onProgress(bytes.length, bytes.length);
                        callback.onResult(true, null, data.getString("data"));
                    } else {
                        callback.onResult(false, data.getString("msg"), null);
                    }
                }

                @Override
                public void onFailure(int code, String msg, JSONObject data) {
                    callback.onResult(false, msg, null);
                }
            });
        });
    }
}
