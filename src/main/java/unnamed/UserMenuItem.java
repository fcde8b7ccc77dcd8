package unnamed;

/**
 * A row of the account center menu: the id its click is routed by, the icon-font glyph string,
 * the title and the row's view type (1 plain row, 5 flow ad).
 */
public class UserMenuItem implements ListItem {
    public final int id;
    public final int icon;
    public final String title;
    public final int itemType;

    public UserMenuItem(int id, int icon, String title, int itemType) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.itemType = itemType;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
