/*
 * Lists the stored output formats and lets the user add, edit and delete them through dialogs.
 * Each change and each reload runs on AsyncExecutor while holding the shared lock, and each change
 * ends by calling load. load queries FormatDao afresh and posts the new rows to the adapter on the
 * UI thread. showEditor builds a three-field dialog whose save button passes the raw text to save,
 * which normalizes and checks it before writing. Rows are removed by muxer name, so an edit that
 * changes the muxer deletes the old row before saving the new one.
 */
package com.garrolix.vcompress.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.vcompress.entity.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppBaseActivity;
import unnamed.AsyncExecutor;
import unnamed.BaseItemAdapter;
import unnamed.FormatDao;
import unnamed.LayoutRes;
import unnamed.ListHolder;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.ResourceIds;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Format templates: the output formats (name shown, muxer, file extension) that transcoding
 * offers, kept by FormatDao. A tap edits one, the add item makes a new one, the delete button
 * removes one.
 */
public class CFormatFormatTemplateActivity extends AppBaseActivity {
    public static final Logger LOG = Logger.getLogger(CFormatFormatTemplateActivity.class);

    /** A list row for one format. */
    public static class FormatRow implements BaseItemAdapter.ListItem {
        /**
         * The stored format this row shows; a tap passes it unchanged to showEditor, and the
         * delete button passes it to confirmDelete.
         */
        public final Format format;

        public FormatRow(Format format) {
            this.format = format;
        }
    }

    public ViewGroup bannerContainer = null;
    public ListView listView = null;
    public BaseItemAdapter<FormatRow> adapter = null;
    /**
     * Holds the dialog most recently built by showEditor; each call replaces it.
     */
    public AlertDialog editDialog = null;
    // Changes and reloads run one at a time, so the list shows the last change.
    private final Object lock = new Object();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_format_templates);
        initToolbar();
        setTitle(StringRes.format_templates);

        bannerContainer = getView(ResIds.ad_banner);
        listView = getView(ResIds.list_view);
        listView.setEmptyView(getView(ResIds.empty_view));
        // Shows the name and then "muxer  .ext", so muxer "mp4" with ext "mp4" reads "mp4  .mp4".
        // The delete listener is set again on every bind, so a reused row view deletes the format
        // it now shows.
        adapter = new BaseItemAdapter<FormatRow>(this) {
            @Override
            public void bindView(ListHolder holder, FormatRow row, int position, int viewType) {
                holder.setText(ResIds.tv_name, row.format.name);
                holder.setText(ResIds.tv_ext, row.format.format + "  ." + row.format.ext);
                holder.findView(ResIds.btn_delete).setOnClickListener(v -> confirmDelete(row.format));
            }
        };
        // View type 0 is the only row layout this list uses.
        adapter.addViewType(0, LayoutRes.item_format_template, false);
        listView.setAdapter(adapter);
        // The click position indexes the adapter's items directly, so the editor opens on the
        // tapped row's format.
        listView.setOnItemClickListener((parent, view, position, id) -> showEditor(adapter.getItem(position).format));

        // The first load fills the list in the background; the empty view stays until rows arrive.
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown one second after each resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.menu_watermark_templates, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here, by opening an empty editor; every item still goes on
        // to the superclass.
        if (item.getItemId() == ResIds.action_add) {
            showEditor(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new DAO is made over the app database on each call, so each background task uses its own
     * instance.
     */
    private FormatDao dao() {
        return new FormatDao(getApp().getDatabase());
    }

    public final void load() {
        // The query runs off the UI thread inside the lock, and the rows go into a fresh list that
        // only the UI thread later hands to the adapter.
        AsyncExecutor.execute(() -> {
            synchronized (lock) {
                List<FormatRow> rows = new ArrayList<>();
                for (Format f : dao().queryAll()) {
                    rows.add(new FormatRow(f));
                }
                // The post is queued while the lock is still held, so posts arrive in the order
                // the loads ran and the newest rows are applied last.
                runOnSafeUiThread(() -> {
                    adapter.setItems(rows);
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }

    /** Edits the format, or a new one when null. */
    public final void showEditor(Format format) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A null format gives three empty fields; otherwise they hold its name, muxer and
        // extension.
        EditText name = addField(layout, StringRes.format_name, format == null ? "" : format.name);
        EditText muxer = addField(layout, StringRes.format_muxer, format == null ? "" : format.format);
        EditText ext = addField(layout, StringRes.format_ext, format == null ? "" : format.ext);
        editDialog = new AlertDialog.Builder(this)
                .setTitle(format == null ? StringRes.add_format : StringRes.edit_format)
                .setView(layout)
                .setPositiveButton(StringRes.save, (d, which) -> save(format, name.getText().toString(), muxer.getText().toString(), ext.getText().toString()))
                .setNegativeButton(StringRes.cancel, null)
                .create();
        editDialog.show();
    }

    /**
     * Adds a single-line text field with the given hint and starting text, and returns it so the
     * save button can read it later.
     */
    private EditText addField(LinearLayout layout, int hint, String value) {
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setSingleLine(true);
        field.setHint(hint);
        field.setText(value);
        layout.addView(field);
        return field;
    }

    /**
     * Needs a name, a muxer name (letters, digits, '_') and an extension ("mp4" or ".mp4"); a
     * changed muxer moves the row. The format config loaded at start replaces rows of its muxers.
     */
    public final void save(Format old, String name, String muxer, String ext) {
        // Example: " My MP4 ", " MP4 ", ".MP4" become "My MP4", "mp4" and "mp4".
        name = name.trim();
        muxer = muxer.trim().toLowerCase(Locale.US);
        ext = ext.trim().toLowerCase(Locale.US);
        // Kept without the dot, as the format config has it.
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        if (StringUtils.isEmpty(name)) {
            toastError(StringRes.name_empty);
            return;
        }
        // Both patterns need at least one character. The muxer may contain '_', but the extension
        // may not, so "mp4,mov" fails.
        if (!muxer.matches("[a-z0-9_]+") || !ext.matches("[a-z0-9]+")) {
            toastError(StringRes.invalid_input);
            return;
        }
        // The new object is built from the checked values before going to the background, where
        // the lambda reads it.
        Format f = new Format();
        f.name = name;
        f.format = muxer;
        f.ext = ext;
        AsyncExecutor.execute(() -> {
            synchronized (lock) {
                FormatDao dao = dao();
                // When the muxer changes, the old row is deleted first, so the edit moves the
                // format rather than leaving a copy. When the muxer is the same, only save runs.
                if (old != null && !old.format.equals(f.format)) {
                    dao.delete(old.format);
                }
                dao.save(f);
            }
            // Called after the lock is released; load then takes the lock again in its own task.
            load();
        });
    }

    public final void confirmDelete(Format format) {
        // Deletion happens only after the user confirms. It runs in the background by muxer name,
        // and the list reloads afterwards.
        alert(StringRes.alert_title, StringRes.confirm_delete, StringRes.confirm, (d, w) -> AsyncExecutor.execute(() -> {
            synchronized (lock) {
                dao().delete(format.format);
            }
            load();
        }), StringRes.cancel);
    }
}
