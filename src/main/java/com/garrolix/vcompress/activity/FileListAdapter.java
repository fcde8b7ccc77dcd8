/*
 * Binds rows of the file list: ad rows (type 5) get a flow ad placed into the row view, and file
 * rows (type 1) show the name, source and result checksums, an extension badge, progress and a
 * status label. Play and remove clicks go to the owning CMd5ChangeActivity through its static
 * helpers.
 */
package com.garrolix.vcompress.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.AppFileUtils;
import unnamed.StringRes;
import unnamed.BaseRecyclerAdapter;
import unnamed.FileTypes;
import unnamed.ItemViewHolder;
import unnamed.ListItem;
import unnamed.FileTaskItem;
import unnamed.ColorIds;
import unnamed.StringUtils;
import unnamed.ResIds;

public class FileListAdapter extends BaseRecyclerAdapter {
    private final CMd5ChangeActivity activity;

    public FileListAdapter(CMd5ChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindView(ItemViewHolder itemViewHolder, ListItem li, int position, int viewType) {
        // Every row, ad rows included, is cast to FileTaskItem, because addAdRows also builds its
        // ad rows as FileTaskItem.
        FileTaskItem fileItem = (FileTaskItem) li;

        switch (viewType) {
            default: {
                break;
            }
            case 5: {
                activity.showFlowAd((ViewGroup) itemViewHolder.itemView);
                break;
            }
            case 1: {

                String sourceInfo = fileItem.getSourceChecksum();
                String resultInfo = fileItem.getResultChecksum();
                // A blank checksum, either not computed yet or with no result yet, shows as " ----
                // ".
                if (!StringUtils.isNotBlank(sourceInfo)) sourceInfo = " ---- ";
                if (!StringUtils.isNotBlank(resultInfo)) resultInfo = " ---- ";

                itemViewHolder.setText(ResIds.a4, fileItem.getFile().getName());
                itemViewHolder.setText(ResIds.Z3, activity.getString(StringRes.G4, sourceInfo));
                itemViewHolder.setText(ResIds.Y3, activity.getString(StringRes.h4, resultInfo));

                ProgressBar progressBar = itemViewHolder.getView(ResIds.d2);
                TextView extextView = itemViewHolder.getView(ResIds.Q3);
                TextView statusTextView = itemViewHolder.getView(ResIds.p4);
                View action_play = itemViewHolder.getView(ResIds.p1);
                View action_remove = itemViewHolder.getView(ResIds.g1);

                progressBar.setProgress(fileItem.getProgress());

                String ext = FileTypes.getExtension(fileItem.getFile().getName());

                // The color is looked up by the uppercased extension, then by a second fallback
                // lookup, then set to 0, which is a transparent color.
                Integer backgroundColor = AppFileUtils.extColors.get(ext.toUpperCase().trim());
                if (backgroundColor == null) {
                    backgroundColor = AppFileUtils.extColors.get("");
                }
                if (backgroundColor == null) {
                    backgroundColor = 0;
                }

                extextView.setText(ext);
                extextView.setBackgroundColor(backgroundColor);

                action_play.setOnClickListener((v) -> {
                    CMd5ChangeActivity.playItemOf(activity, fileItem);
                });

                // Remove is offered only while the item is waiting (status 1); once processing
                // starts, the row can no longer be removed.
                if (fileItem.getStatus() == 1) {
                    action_remove.setVisibility(View.VISIBLE);
                    action_remove.setOnClickListener((v) -> {
                        CMd5ChangeActivity.removeItemOf(activity, fileItem);
                    });
                } else {
                    action_remove.setVisibility(View.GONE);
                }

                // Waiting rows keep this default color, while failed rows and status 5 share
                // another.
                int statusColor = activity.getResources().getColor(ColorIds.f);

                switch (fileItem.getStatus()) {
                    case 1: {
                        statusTextView.setText(StringRes.H);
                        break;
                    }
                    case 4: {
                        statusTextView.setText(activity.getString(StringRes.u5));
                        statusColor = activity.getResources().getColor(ColorIds.k);
                        break;
                    }
                    case 5: {
                        statusColor = activity.getResources().getColor(ColorIds.k);
                        statusTextView.setText(StringRes.K4);
                        break;
                    }
                    case 3: {
                        statusTextView.setText(StringRes.r5);
                        statusColor = activity.getResources().getColor(ColorIds.d);
                        // Done rows force the bar to full whatever progress was last reported.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(100);
                        break;
                    }
                    case 2: {
                        // A running row shows its progress as a percent, e.g. "42%".
                        statusTextView.setText(StringUtils.format("%d%%", fileItem.getProgress()));
                        statusColor = activity.getResources().getColor(ColorIds.j);
                        break;
                    }
                }
                statusTextView.setTextColor(statusColor);
                break;
            }

        }
    }
}
