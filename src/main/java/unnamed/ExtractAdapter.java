/*
 * Fills rows by view type: type 0 shows the name, the size in brackets and a status line; type 2
 * shows the title; other types get nothing.
 */
package unnamed;

import android.content.Context;

/**
 * The extract list: file rows show name, size and selection or progress; section rows their
 * title; dividers nothing.
 */
public class ExtractAdapter extends BaseItemAdapter<ExtractItem> {

    public ExtractAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(ListHolder holder, ExtractItem item, int position, int viewType) {
        if (viewType == 0) {
            // A size of 0 or less adds nothing to the name.
            String size = item.getSize() > 0 ? " (" + FileTypes.formatFileSize(item.getSize()) + ")" : "";
            holder.setText(ResIds.tv_name, item.getName() + size);
            holder.setText(ResIds.tv_status, statusText(item));
        } else if (viewType == 2) {
            holder.setText(ResIds.tv_title, item.getName());
        }
    }

    private String statusText(ExtractItem item) {
        // States 1 to 4 show how the run is going; state 0 and any other value show whether the
        // row is selected.
        switch (item.getState()) {
            case 1:
                return context.getString(StringRes.extract_waiting);
            case 2:
                // While the row is running, its progress text is shown when set, such as a
                // percentage from a download or a time from a recording.
                return StringUtils.isEmpty(item.getProgress()) ? context.getString(StringRes.downloading) : context.getString(StringRes.downloading_progress, item.getProgress());
            case 3:
                return context.getString(StringRes.extract_done);
            case 4:
                return context.getString(StringRes.download_failed);
            default:
                return context.getString(item.isSelected() ? StringRes.extract_selected : StringRes.extract_unselected);
        }
    }
}
