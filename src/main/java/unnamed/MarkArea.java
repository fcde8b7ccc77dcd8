/*
 * Plain holder of one area's state: each field is set and read through its accessor without
 * checks, so the caller keeps the box, the label view and the time range consistent with each
 * other.
 */
package unnamed;

import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.crop.CropItem;

/**
 * One watermark area of CWatermarkRemoveActivity: its box on the preview, its label and the time
 * range (seconds) it applies to.
 */
public class MarkArea
{
    private CropItem cropItem;
    private TextView labelView;
    private String label;
    /**
     * Both times start at 0.0 until set and are stored as given; nothing here checks that
     * startTime is not after endTime.
     */
    private double startTime;
    private double endTime;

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

    public void setLabel(String label)
    {
        this.label = label;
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
}
