package unnamed;

import java.util.Set;

/**
 * Loads the material list of a type and remembers which materials were used.
 */
public interface MaterialPresenter {

    void loadMaterials(int type);

    void updateKeys(Set keys);
}
