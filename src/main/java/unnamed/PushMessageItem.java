package unnamed;

/**
 * A row of the push inbox list: a message (type 0) or an ad slot (type 1).
 */
public class PushMessageItem extends PushMessage implements BaseItemAdapter.ListItem {
    public int itemType = 0;

    public PushMessageItem() {
    }

    public PushMessageItem(PushMessage m) {
        id = m.id;
        title = m.title;
        content = m.content;
        icon = m.icon;
        url = m.url;
        createTime = m.createTime;
        read = m.read;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
