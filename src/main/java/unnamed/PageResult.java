package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged API list: its number, the page count and the entries.
 */
public class PageResult<T> {
    public int number = 0;
    public int totalPages = 0;
    public final List<T> content = new ArrayList<>();

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageCount() {
        return totalPages;
    }

    public List<T> getContent() {
        return content;
    }

    public List<T> getItems() {
        return content;
    }
}
