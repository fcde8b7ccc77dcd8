package unnamed;

/**
 * A row of a list adapter. Its item type picks the layout registered for it; 0 unless the row
 * says otherwise.
 */
public interface ListItem
{
    default int getItemType()
    {
        return 0;
    }
}
