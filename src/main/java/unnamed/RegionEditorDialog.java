package unnamed;

import com.garrolix.vcompress.activity.CMosaicActivity;

/**
 * Edits the time range of one mosaic region, or removes it; the preview is rebuilt either way.
 */
public class RegionEditorDialog extends TimeRangeEditorDialog
{
    private final CMosaicActivity screen;
    private final CropRegion region;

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

    @Override
    protected void apply(double start, double end)
    {
        region.setStartTime(start);
        region.setEndTime(end);
        screen.restartPlayer();
    }

    @Override
    protected void remove()
    {
        screen.removeRegion(region);
    }
}
