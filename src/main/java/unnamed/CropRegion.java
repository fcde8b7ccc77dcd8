package unnamed;

import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.crop.CropItem;

/**
 * One mosaic region of CMosaicActivity: its box on the preview, its label, the time range
 * (seconds), the effect type (0 for the mosaic alone, 1 or 2 for the effects of
 * CMosaicActivity.buildRegionsScript) and whether it is enabled. It counts as selected while its
 * box is being dragged.
 */
public class CropRegion
{
    private CropItem cropItem;
    private TextView labelView;
    private String name;
    private double startTime;
    private double endTime;
    private int type;
    private boolean enabled;

    public CropItem getCropItem()
    {
        return cropItem;
    }

    public void setCropItem(CropItem cropItem)
    {
        this.cropItem = cropItem;
    }

    public TextView getLabelView()
    {
        return labelView;
    }

    public void setLabelView(TextView labelView)
    {
        this.labelView = labelView;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public double getStartTime()
    {
        return startTime;
    }

    public void setStartTime(double startTime)
    {
        this.startTime = startTime;
    }

    public double getEndTime()
    {
        return endTime;
    }

    public void setEndTime(double endTime)
    {
        this.endTime = endTime;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isSelected()
    {
        return cropItem != null && cropItem.isSelected();
    }
}
