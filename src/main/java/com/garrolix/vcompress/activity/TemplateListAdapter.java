/*
 * Binds rows of the watermark template list. Template rows show a name, a time range and a text or
 * image preview, plus a delete button. Ad rows are emptied and refilled by the owning
 * CWatermarkTemplatesActivity. The adapter keeps a reference to that activity to read strings and
 * dimensions and to call it back for deletes and ads.
 */
package com.garrolix.vcompress.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.StringRes;
import unnamed.ListHolder;
import unnamed.ImageLoader;
import unnamed.TemplateItem;
import unnamed.BaseItemAdapter;
import unnamed.FormatUtils;
import unnamed.StringUtils;
import unnamed.ResIds;
import unnamed.DimenRes;

public class TemplateListAdapter extends BaseItemAdapter {
    private final CWatermarkTemplatesActivity activity;

    public TemplateListAdapter(CWatermarkTemplatesActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void bindView(ListHolder holder, BaseItemAdapter.ListItem li, int position, int layoutId) {
        bindItemView(holder, (TemplateItem) li, position, layoutId);
    }

    public void bindItemView(ListHolder holder, TemplateItem n, int position, int layoutId) {
        if (layoutId == 0) {
            ImageView iv = (ImageView) holder.findView(ResIds.iv_image);
            TextView tv = (TextView) holder.findView(ResIds.tv_text);
            View btnDelete = holder.findView(ResIds.btn_delete);

            // An end time of 0 or less is shown as the until_end string in angle brackets, making
            // the range open-ended.
            String td1 = FormatUtils.formatTime(n.getStartTime());
            String sd2 = "<" + activity.getString(StringRes.until_end) + ">";
            if (n.getEndTime() > 0) {
                sd2 = FormatUtils.formatTime(n.getEndTime());
            }

            holder.setText(ResIds.tv_time, td1 + " ~ " + sd2);
            holder.setText(ResIds.tv_name, n.getName());

            // Type 1 is a text template: it hides the image and shows the first character of the
            // text as its icon. Type 2 is an image template: it loads the image into a square of
            // template_icon_size pixels.
            switch (n.getType()) {
                case 1: {
                    iv.setImageBitmap(null);
                    iv.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    // The text is checked for non-emptiness first, so substring(0, 1) has a
                    // character to take.
                    if (StringUtils.isNotEmpty(n.getText())) {
                        tv.setText(n.getText().substring(0, 1));
                    }
                    holder.setText(ResIds.tv_content, n.getText());
                    break;
                }

                case 2: {
                    iv.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(n.getImagePath())) {
                        int base_width = activity.getResources().getDimensionPixelSize(DimenRes.template_icon_size);
                        ImageLoader.Size size = new ImageLoader.Size(base_width, base_width);
                        ImageLoader.load(n.getImagePath(), iv, size);
                    }
                    holder.setTextRes(ResIds.tv_content, StringRes.image_watermark);
                    break;
                }
            }

            // The delete button passes the position captured at bind time, and confirmDelete looks
            // the item up in the adapter.
            btnDelete.setOnClickListener(v -> activity.confirmDelete(position));
        } else if (layoutId == 1) {
            // An ad row drops its old children before the activity fills it with a new flow ad.
            ViewGroup vg = (ViewGroup) holder.getRootView();
            vg.removeAllViews();
            activity.showFlowAd(vg);
        }
    }
}
