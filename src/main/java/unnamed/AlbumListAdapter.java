/*
 * Generic BaseAdapter for lists with one row layout. getView inflates layoutId only when no row is
 * offered for reuse, keeps a ListHolder in the row's tag, and passes the holder, the item and its
 * position to the subclass's bindView. The raw item list can be replaced through setItems.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView / GridView adapter with one row layout; bindView fills a row.
 */
public abstract class AlbumListAdapter extends BaseAdapter
{
    protected final Context context;
    private final int layoutId;
    private List items;

    public AlbumListAdapter(Context context, int layoutId)
    {
        this(context, layoutId, new ArrayList());
    }

    public AlbumListAdapter(Context context, int layoutId, List items)
    {
        this.context = context;
        this.layoutId = layoutId;
        // A null list becomes an empty one, so getCount and getView never dereference null.
        this.items = items == null ? new ArrayList() : items;
    }

    public abstract void bindView(ListHolder holder, Object item, int position);

    public void setItems(List items)
    {
        this.items = items == null ? new ArrayList() : items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListHolder holder;
        // With no row to reuse, the layout is inflated without attaching it to parent (the list
        // does that) and its holder is stored in the tag. A recycled row brings its holder back
        // through getTag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ListHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ListHolder) convertView.getTag();
        }
        bindView(holder, items.get(position), position);
        return convertView;
    }
}
