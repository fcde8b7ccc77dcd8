/*
 * Collects a complaint form, turns the attached screenshots into text and posts everything as one
 * feedback message. Setup binds the views and reads the preferred type index and save root from
 * the intent. Picking images goes through the file library picker under request code 1001, and
 * onActivityResult feeds the results into selectedImages and the thumbnail strip. submit validates
 * the fields, builds the message, then chains extractImageTexts into submitFeedback, so the
 * network call starts only after every image has been read. The image count is capped at five by
 * the picker quota, the result filter and the add button's visibility.
 */
package com.garrolix.libs.android.plugins.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.common.activity.FileLibraryActivity;
import com.garrolix.libs.android.common.widgets.ClearEditText;
import com.garrolix.libs.java.listeners.OnLoadDataCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import unnamed.AccountManager;
import unnamed.DimenUtils;
import unnamed.Downloader;
import unnamed.FileTypes;
import unnamed.ImageLoader;
import unnamed.ImageTextExtractor;
import unnamed.JsonCallback;
import unnamed.Layouts;
import unnamed.Logger;
import unnamed.LoginApiClient;
import unnamed.R2;
import unnamed.StringUtils;
import unnamed.TextExtractCallback;
import unnamed.ViewUtils;
import unnamed.Ids;

public class AdComplaintActivity extends BaseActivity {

    public static final Logger LOG = Logger.getLogger(AdComplaintActivity.class);

    public ViewGroup bannerContainer = null;
    public AppCompatSpinner typeSpinner = null;
    public ClearEditText customTypeEdit = null;
    public ClearEditText contentEdit = null;
    public ClearEditText accountEdit = null;
    public ClearEditText contactEdit = null;
    public LinearLayoutCompat imageContainer = null;
    public View addImageButton = null;
    public View submitButton = null;

    public String savePath = null;
    /**
     * A sorted set of picked image paths, so duplicates are rejected and screenshots are processed
     * and listed in path order.
     */
    public Set<String> selectedImages = new TreeSet<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(Layouts.activity_ad_complaint);
        initToolbar();
        setTitle(R2.complaint);

        bannerContainer = getView(Ids.ad_container);
        typeSpinner = getView(Ids.type_spinner);
        customTypeEdit = getView(Ids.custom_type_edit);
        contentEdit = getView(Ids.content_edit);
        accountEdit = getView(Ids.account_edit);
        contactEdit = getView(Ids.contact_edit);
        imageContainer = getView(Ids.image_container);
        addImageButton = getView(Ids.add_image);
        submitButton = getView(Ids.submit);

        // Defaults to index 0 when the extra is absent; an index past the spinner's items is
        // ignored by the bound check below.
        int preferIndex = getIntent().getIntExtra("PREFER_ITEM_INDEX", 0);
        savePath = getIntent().getStringExtra("SAVE_PATH_ROOT");
        // With no save root in the intent, the app type string becomes the picker's starting path.
        if (StringUtils.isEmpty(savePath)) {
            savePath = getApp().getAppType();
        }

        if (preferIndex < typeSpinner.getCount()) {
            typeSpinner.setSelection(preferIndex);
        }
        // The last spinner entry stands for a custom type, so only that choice reveals the
        // free-text type field. With four entries, position 3 shows the field and positions 0 to 2
        // hide it.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                customTypeEdit.setVisibility(position == typeSpinner.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addImageButton.setOnClickListener(this::pickImages);
        submitButton.setOnClickListener(this::submit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the picker launched by pickImages are handled. Each path is added
        // once, and adding stops at five: with three images held and four returned, only two new
        // thumbnails appear.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            List<String> fileList = FileLibraryActivity.getSelectedFiles(data);
            for (String path : fileList) {
                if (!selectedImages.contains(path) && selectedImages.size() < 5) {
                    selectedImages.add(path);
                    runOnSafeUiThread(() -> addImageView(path));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restricted app closes the screen before any banner is shown; the early return keeps
        // showBanner off a finishing activity.
        if (app.isRestricted()) {
            AccountManager.getInstance().notifyRestricted(this);
            finish();
            return;
        }
        showBanner(bannerContainer);
    }

    public final void addImageView(String path){
        // The caller has already updated the set, so the add button hides as soon as the fifth
        // image is present.
        addImageButton.setVisibility(selectedImages.size() >= 5 ? View.GONE : View.VISIBLE);
        int size52 = DimenUtils.dpToPx(getApp(), 52.0F);
        AppCompatImageView imageView = (AppCompatImageView) LayoutInflater.from(this).inflate(Layouts.item_complaint_image, imageContainer, false);
        ImageLoader.load(path, imageView, new ImageLoader.ThumbSize(size52, size52));
        // Inserting at childCount - 1 places the thumbnail ahead of the container's last child;
        // with one child present it goes to index 0.
        imageContainer.addView(imageView, imageContainer.getChildCount() - 1);
        imageView.setOnClickListener((view) -> confirmRemoveImage(path, imageView, view));
    }

    public final void confirmRemoveImage(String path, AppCompatImageView imageView, View view) {
        alert(R2.tips, R2.confirm_delete_image, R2.delete, (dialog, which) -> removeImage(path, imageView, dialog, which), R2.cancel);
    }

    public final void removeImage(String path, AppCompatImageView imageView, DialogInterface di, int w) {
        // Removing the path frees a slot, so the add button reappears once fewer than five images
        // remain.
        selectedImages.remove(path);
        imageContainer.removeView(imageView);
        addImageButton.setVisibility(selectedImages.size() >= 5 ? View.GONE : View.VISIBLE);
    }

    public final void pickImages(View view) {
        // Limits the picker to the free slots, for example 5 - 2 = 3 when two images are already
        // chosen.
        AdFileLibraryActivity.startPicker(this, savePath, (String[]) FileTypes.IMAGE_EXTENSIONS.toArray(new String[0]), 5 - selectedImages.size(), 1001);
    }

    /**
     * Checks type, content, account and contact in that order and stops at the first empty one,
     * showing an error toast and focusing that field. The message uses CRLF breaks: the type, a
     * labelled content block, a labelled account block, then the contact, each followed by a blank
     * line.
     */
    public final void submit(View view) {
        StringBuilder content = new StringBuilder();
        String type;
        if (typeSpinner.getSelectedItemPosition() == typeSpinner.getAdapter().getCount() - 1) {
            type = customTypeEdit.getText().toString().trim();
            if (StringUtils.isEmpty(type)) {
                toastError(R2.please_input_complaint_type);
                ViewUtils.requestFocus(customTypeEdit);
                return;
            }
        } else {
            type = (String) typeSpinner.getSelectedItem();
        }

        content.append(type);
        content.append("\r\n\r\n");
        content.append("投诉内容:\r\n");
        String complaint = contentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(complaint)) {
            toastError(R2.please_input_complaint_content);
            ViewUtils.requestFocus(contentEdit);
            return;
        }
        content.append(complaint);
        content.append("\r\n\r\n");
        content.append("相关账号ID:\r\n");
        String account = accountEdit.getText().toString().trim();
        if (StringUtils.isEmpty(account)) {
            toastError(R2.please_input_account_id);
            ViewUtils.requestFocus(accountEdit);
            return;
        }
        content.append(account);
        content.append("\r\n\r\n");

        String contact = contactEdit.getText().toString().trim();
        if (StringUtils.isEmpty(contact)) {
            toastError(R2.please_input_contact);
            ViewUtils.requestFocus(contactEdit);
            return;
        }
        content.append(contact);
        content.append("\r\n\r\n");

        showProgressDialog(R2.uploading_images);
        // A copy of the set is passed because extractImageTexts removes each path as it goes;
        // passing the field would empty selectedImages while the thumbnails stay. Any failed image
        // aborts the submission with an error toast.
        extractImageTexts(new TreeSet<>(selectedImages), new ArrayList<>(), (resultCode, resultObject) -> {
            if (!resultCode) {
                toastError(R2.upload_image_failed);
                hideProgressDialog();
                return;
            }

            List<String> imageTexts = resultObject;
            // The screenshot label is written only when at least one text came back, so a
            // submission without images ends after the contact block.
            if (imageTexts.size() > 0) {
                content.append("相关截图:\r\n");
                for (String x1 : imageTexts) {
                    content.append(x1);
                    content.append("\r\n");
                }
            }

            submitFeedback(content.toString(), contact);
        });
    }

    /**
     * The second argument is sent as the contact field. Without a consent the screen closes after
     * a login prompt instead of posting. A JSON status of 0 shows a confirmation whose OK button
     * finishes the activity; any other status shows the server's msg text.
     */
    public final void submitFeedback(String content, String account) {
        showProgressDialog(R2.submitting);
        if (app.getConsent() == null) {
            this.hideProgressDialog();
            this.toastError(R2.please_login_first);
            this.finish();
            return;
        }
        String url = app.resolveBaseUrl() + "/api/app/account/feedback";
        LoginApiClient ac = new LoginApiClient(app, null);
        Map<String, Object> params = new HashMap<>();
        params.put("deviceInfo", ac.getDeviceInfo());
        params.put("content", content);
        params.put("contact", account);
        Downloader.post(url, ac.getHeaders(), params, new JsonCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject resultObj = (JSONObject) data;
                LOG.d(resultObj.toJSONString());
                int status = resultObj.getIntValue("status");
                String msg = resultObj.getString("msg");
                if (status == 0) {
                    alert(R2.submit_success, R2.complaint_submitted, R2.ok, (dialog, which) -> {
                        finish();
                    });
                } else {
                    alert(getString(R2.error), msg, getString(R2.ok));
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(int status, String response, Object data) {
                // Shows the response string passed to onFailure as the error text.
                alert(getString(R2.error), response, getString(R2.ok));
                hideProgressDialog();
            }
        });
    }

    /**
     * Reads images one at a time. It takes the smallest remaining path from the sorted set,
     * removes it and recurses from the success callback, so extraction is sequential and ordered.
     * A null or empty set reports success with the texts collected so far; the first failure
     * reports false with the partial list and stops. For paths a, b and c it handles a, then b,
     * then c, then calls back with three texts.
     */
    public final void extractImageTexts(Set<String> selectedImages, List<String> ocrTexts, OnLoadDataCallback<List<String>> callback) {
        if (selectedImages != null && selectedImages.size() > 0) {
            String first = selectedImages.iterator().next();
            selectedImages.remove(first);
            File imageFile = new File(first);
            ImageTextExtractor.extract(app, imageFile, new TextExtractCallback() {
                @Override
                public void onResult(boolean success, String errorMsg, String text) {
                    if (success) {
                        ocrTexts.add(text);
                        extractImageTexts(selectedImages, ocrTexts, callback);
                    } else {
                        if (callback != null) {
                            callback.onLoadData(false, ocrTexts);
                        }
                    }
                }

                @Override
                public void onProgress(long currentByte, long totalByte) {

                }
            });
        } else {
            if (callback != null) {
                callback.onLoadData(true, ocrTexts);
            }
        }
    }
}
