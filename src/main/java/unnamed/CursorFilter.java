/*
 * Adapts a delegate to android.widget.Filter so cursor-backed lists can filter by text.
 * performFiltering runs the delegate's query on the Filter's worker thread and wraps the cursor
 * with its row count. publishResults, on the UI thread, swaps the new cursor in through the
 * delegate, which owns the cursors it is given.
 */
package unnamed;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter
{
    public FilterDelegate mDelegate;

    public interface FilterDelegate
    {
        void changeCursor(Cursor cursor);

        CharSequence convertToString(Cursor cursor);

        Cursor getCursor();

        Cursor runQuery(CharSequence charSequence);
    }

    public CursorFilter(FilterDelegate filterDelegate)
    {
        this.mDelegate = filterDelegate;
    }

    @Override // android.widget.Filter
    public CharSequence convertResultToString(Object obj)
    {
        return this.mDelegate.convertToString((Cursor) obj);
    }

    @Override // android.widget.Filter
    public Filter.FilterResults performFiltering(CharSequence charSequence)
    {
        Cursor runQuery = this.mDelegate.runQuery(charSequence);
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (runQuery != null)
        {
            filterResults.count = runQuery.getCount();
            filterResults.values = runQuery;
        }
        else
        {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override // android.widget.Filter
    public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults)
    {
        Cursor cursor = this.mDelegate.getCursor();
        Object obj = filterResults.values;
        // A null result leaves the current data in place, and a query that returns the cursor
        // already shown is not swapped onto itself.
        if (obj != null && obj != cursor)
        {
            this.mDelegate.changeCursor((Cursor) obj);
        }
    }
}
