/*
 * Bean that the material list response is mapped onto: MaterialPresenterImpl turns the server's
 * items array into these with toJavaList, which fills them through the no-arg constructor and the
 * setters. Ad-slot rows are made with the int constructor instead and keep their other fields null
 * or 0.
 */
package unnamed;

import java.io.File;

/**
 * A row of the material library: one downloadable material (font, music, sound) as the server's
 * /api/app/material/list describes it, or an ad slot (item type 1). The local file is set once it
 * is downloaded.
 */
public class MaterialItem implements BaseItemAdapter.ListItem {
    /**
     * Row kind the adapter switches on: 0 for a material, set only through the int constructor (1
     * for an ad slot); it has no setter.
     */
    private int itemType = 0;
    private String key;
    /**
     * kind and type are boxed but start at 0, so they read as 0 when the response leaves them out;
     * setKind or setType with null still leaves them null, so callers that unbox should allow for
     * it.
     */
    private Integer kind = 0;
    private Integer type = 0;
    private String title;
    private String subtitle;
    private String url;
    private String altUrl;
    private String cover;
    private String thumb;
    /**
     * Null until setFile is called, so a null here means the material has no local copy yet.
     */
    private File file;

    public MaterialItem() {
    }

    /**
     * Used for rows that are not materials, such as ad slots; every other field keeps its default.
     */
    public MaterialItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
