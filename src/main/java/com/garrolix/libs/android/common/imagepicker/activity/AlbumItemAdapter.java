/*
 * Binds each entry of the horizontal strip of chosen media that AlbumPickerActivity uses as its
 * selectedAdapter. Each bind loads a thumbnail, shows the name and, where the layout has a path
 * view, the URI text. It also wires the icon view to hand the item back to
 * AlbumPickerActivity.removeItem. Unlike the main MediaAdapter it starts no background info
 * loading, so video and audio get their own thumbnail only once their info was loaded by the grid
 * or list.
 */
package com.garrolix.libs.android.common.imagepicker.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.IconTextView;

import unnamed.BaseRecyclerAdapter;
import unnamed.ImageLoader;
import unnamed.ItemViewHolder;
import unnamed.ListItem;
import unnamed.MediaItem;
import unnamed.MediaType;
import unnamed.ViewIds;

public class AlbumItemAdapter extends BaseRecyclerAdapter {
    private final ImageLoader.ThumbSize thumbSize;
    private final AlbumPickerActivity activity;

    public AlbumItemAdapter(AlbumPickerActivity activity, ImageLoader.ThumbSize thumbSize) {
        this.thumbSize = thumbSize;
        this.activity = activity;
    }

    @Override
    public void bindView(ItemViewHolder holder, ListItem i, int width, int height) {
        MediaItem item = (MediaItem) i;
        ImageView ivthumb = (ImageView) holder.getView(ViewIds.iv_thumb);
        TextView title = (TextView) holder.getView(ViewIds.tv_path);
        IconTextView durationView = (IconTextView) holder.getView(ViewIds.itv_icon);

        ImageLoader.loadThumbnail(activity.getApp(), item.getUri(), ivthumb, thumbSize);

        holder.setText(ViewIds.tv_title, item.getName());
        // The path view is optional per layout, so rows without it skip the URI text.
        if (title != null) {
            title.setText(item.getUri().toString());
        }

        if (item.getType() == MediaType.IMAGE) {
            ImageLoader.loadThumbnail(activity.getApp(), item.getUri(), ivthumb, thumbSize);
        } else if (item.getType() == MediaType.VIDEO) {
            if (item.isInfoLoaded()) {
                if (item.getThumbnail() != null) {
                    ImageLoader.loadThumbnail(activity.getApp(), item.getThumbnail(), ivthumb, thumbSize);
                }
            }
        } else if (item.getType() == MediaType.AUDIO) {
            if (item.isInfoLoaded()) {
                if (item.getThumbnail() != null) {
                    ImageLoader.loadThumbnail(activity.getApp(), item.getThumbnail(), ivthumb, thumbSize);
                }
            }
        }
        // Each bind replaces the listener, so a recycled holder always removes the item it
        // currently shows.
        durationView.setOnClickListener(view -> activity.removeItem(item));
    }
}
