package unnamed;

import java.io.File;

/**
 * A row of CMd5ChangeActivity: a picked file, its processing status (1 waiting, 2 running, 3 done,
 * 4 failed), progress in percent, the saved result and the checksums of source and result. Item
 * type 1 is a file row, 5 an ad row.
 */
public class FileTaskItem implements ListItem
{
    private int itemType;
    private int status = 1;
    private int progress;
    private File file;
    private File resultFile;
    private String sourceChecksum;
    private String resultChecksum;

    @Override
    public int getItemType()
    {
        return itemType;
    }

    public void setItemType(int itemType)
    {
        this.itemType = itemType;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public void setResultFile(File resultFile)
    {
        this.resultFile = resultFile;
    }

    public String getSourceChecksum()
    {
        return sourceChecksum;
    }

    public void setSourceChecksum(String sourceChecksum)
    {
        this.sourceChecksum = sourceChecksum;
    }

    public String getResultChecksum()
    {
        return resultChecksum;
    }

    public void setResultChecksum(String resultChecksum)
    {
        this.resultChecksum = resultChecksum;
    }
}
