package unnamed;

/**
 * A watermark template: type 1 is a text watermark (text and its colour), type 2 an image
 * watermark (an image file). It shows from startTime to endTime in seconds; an end of 0 or less
 * means until the end of the video.
 */
public class Template {
    public long id;
    public String name;
    public int type;
    public String text;
    public String color = "#FFFFFF";
    public String imagePath;
    public double startTime;
    public double endTime;
    public long createTime;

    public Template() {
    }

    public Template(Template t) {
        id = t.id;
        name = t.name;
        type = t.type;
        text = t.text;
        color = t.color;
        imagePath = t.imagePath;
        startTime = t.startTime;
        endTime = t.endTime;
        createTime = t.createTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getEndTime() {
        return endTime;
    }
}
