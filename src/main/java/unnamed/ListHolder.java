package unnamed;

import android.view.View;

/**
 * The row holder of the ListView adapters; the same as the RecyclerView one.
 */
public class ListHolder extends ItemViewHolder
{
    public ListHolder(View itemView)
    {
        super(itemView);
    }
}
