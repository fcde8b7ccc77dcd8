package unnamed;

/**
 * A row of the watermark template list: a template (row type 0) or an ad row (type 1 or 2).
 */
public class TemplateItem extends Template implements BaseItemAdapter.ListItem {
    private int itemType = 0;

    public TemplateItem() {
    }

    public TemplateItem(Template t) {
        super(t);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
