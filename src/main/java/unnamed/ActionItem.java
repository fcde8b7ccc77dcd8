/*
 * Mutable holder for an item's title, link, description and three display flags; the fields are
 * public, so the accessors below are only optional paths to the same values and enforce no rules.
 */
package unnamed;

public class ActionItem {
    public String title;
    public String link;
    public String description;
    /**
     * Only visible has a getter here; clickable and dismissable can be set through setters but are
     * read only through their public fields.
     */
    public boolean visible;
    public boolean clickable;
    public boolean dismissable;

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getLink() { return link; }

    public boolean isVisible() { return visible; }

    public void setDismissable(boolean dismissable) { this.dismissable = dismissable; }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
