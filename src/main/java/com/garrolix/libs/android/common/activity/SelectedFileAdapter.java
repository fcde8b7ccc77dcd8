/*
 * Binds the horizontal strip of selected files that FileLibraryActivity shows next to its file
 * list: each entry gets its name, an optional path and a thumbnail, and tapping its type icon
 * hands the item back to the activity's removeFromSelection, which updates this list and the
 * matching file rows.
 */
package com.garrolix.libs.android.common.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.IconTextView;

import unnamed.MediaType;
import unnamed.BaseRecyclerAdapter;
import unnamed.ItemViewHolder;
import unnamed.ListItem;
import unnamed.ImageLoader;
import unnamed.FileItem;
import unnamed.ViewIds;

public class SelectedFileAdapter extends BaseRecyclerAdapter
{
    private final ImageLoader.ThumbSize thumbSize;
    /**
     * Kept so the remove tap can call back into the activity that owns the selection.
     */
    private final FileLibraryActivity activity;

    public SelectedFileAdapter(FileLibraryActivity activity, ImageLoader.ThumbSize thumbSize)
    {
        this.thumbSize = thumbSize;
        this.activity = activity;
    }

    @Override
    public void bindView(ItemViewHolder holder, ListItem item, int position, int viewType)
    {
        bindThumbnailItem(holder, (FileItem) item, position, viewType);
    }

    public void bindThumbnailItem(ItemViewHolder holder, FileItem item, int position, int viewType)
    {
        ImageView thumbImage = (ImageView) holder.findView(ViewIds.THUMB_IMAGE);
        TextView pathText = (TextView) holder.findView(ViewIds.PATH_TEXT);

        // Clears any bitmap from the previous binding of this recycled holder.
        thumbImage.setImageBitmap(null);
        holder.setText(ViewIds.NAME_TEXT, item.getFile().getName());
        if (pathText != null)
        {
            pathText.setText(item.getFile().getAbsolutePath());
        }

        if (item.getMediaType() == MediaType.IMAGE)
        {
            ImageLoader.load(item.getFile().getAbsolutePath(), thumbImage, thumbSize);
        }
        else if (item.getMediaType() == MediaType.VIDEO)
        {
            // Video and audio show a thumbnail only when one has already been prepared; unlike the
            // file rows, this adapter queues no preparation, so the image stays empty otherwise.
            if (item.hasThumb())
            {
                if (item.getThumbPath() != null)
                {
                    ImageLoader.load(item.getThumbPath(), thumbImage, thumbSize);
                }
            }
        }
        else if (item.getMediaType() == MediaType.AUDIO)
        {
            if (item.hasThumb())
            {
                if (item.getThumbPath() != null)
                {
                    ImageLoader.load(item.getThumbPath(), thumbImage, thumbSize);
                }
            }
        }

        // the type icon acts as the remove button in the selected list
        IconTextView typeIcon = (IconTextView) holder.findView(ViewIds.TYPE_ICON);
        typeIcon.setOnClickListener(v -> {
            activity.removeFromSelection(item);
        });
    }

}
