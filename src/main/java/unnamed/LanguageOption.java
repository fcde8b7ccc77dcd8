package unnamed;

/**
 * One entry of the language picker: a BCP 47 tag (null follows the system) and its name.
 */
public class LanguageOption {
    public final String tag;
    public final String name;

    public LanguageOption(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }
}
