/*
 * Edits the start and end time of one MarkArea in place through the inherited time-range dialog:
 * the getters expose the area's current range, apply writes a new range and has the screen restart
 * its player, and remove hands the area to the screen.
 */
package unnamed;

import com.garrolix.vcompress.activity.CWatermarkRemoveActivity;

/**
 * Edits the time range of one watermark area, or removes it; the preview is rebuilt either way.
 */
public class AreaEditorDialog extends TimeRangeEditorDialog
{
    private final CWatermarkRemoveActivity screen;
    private final MarkArea area;

    public AreaEditorDialog(CWatermarkRemoveActivity screen, MarkArea area, FileInfo fileInfo)
    {
        super(screen, fileInfo);
        this.screen = screen;
        this.area = area;
    }

    @Override
    protected double getStartTime()
    {
        return area.getStartTime();
    }

    @Override
    protected double getEndTime()
    {
        return area.getEndTime();
    }

    @Override
    protected void apply(double start, double end)
    {
        area.setStartTime(start);
        area.setEndTime(end);
        // Both times are written before the restart, so the restarted preview sees the complete
        // new range rather than a half-updated one.
        screen.restartPlayer();
    }

    @Override
    protected void remove()
    {
        screen.removeArea(area);
    }
}
