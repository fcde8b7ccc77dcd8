package unnamed;

/**
 * A filter button of the material library. Its id is the material type it shows, 0 for all.
 */
public class FilterItem {
    private int id;
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
