/*
 * Binds the superclass's time-range dialog to one CropRegion: its start and end seed the dialog, a
 * radio group picks the effect type, and applying writes all three back and restarts the
 * CMosaicActivity player.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrolix.vcompress.activity.CMosaicActivity;

/**
 * Edits the time range and the effect type of one mosaic region, or removes it; the preview is
 * rebuilt either way.
 */
public class RegionEditorDialog extends TimeRangeEditorDialog
{
    private final CMosaicActivity screen;
    private final CropRegion region;
    private RadioGroup typeGroup;

    public RegionEditorDialog(CMosaicActivity screen, CropRegion region, FileInfo fileInfo)
    {
        super(screen, fileInfo);
        this.screen = screen;
        this.region = region;
    }

    @Override
    protected double getStartTime()
    {
        return region.getStartTime();
    }

    @Override
    protected double getEndTime()
    {
        return region.getEndTime();
    }

    /** One button per type, in the order of their numbers. */
    @Override
    protected void addFields(LinearLayout layout)
    {
        typeGroup = new RadioGroup(activity);
        for (String label : activity.getResources().getStringArray(R.array.mosaic_types))
        {
            RadioButton button = new RadioButton(activity);
            // Each button needs an id so the group can check one by id and later report which one
            // is checked.
            button.setId(View.generateViewId());
            button.setText(label);
            typeGroup.addView(button);
        }
        // The region's type is used as a child index, so it must lie within the labels array; type
        // 0 checks the first button.
        typeGroup.check(typeGroup.getChildAt(region.getType()).getId());
        layout.addView(typeGroup);
    }

    @Override
    protected void apply(double start, double end)
    {
        region.setStartTime(start);
        region.setEndTime(end);
        // Turns the checked button id back into its position in the group, the same index the type
        // was read as.
        region.setType(typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.getCheckedRadioButtonId())));
        screen.restartPlayer();
    }

    @Override
    protected void remove()
    {
        screen.removeRegion(region);
    }
}
