/*
 * Maps each row's item type to a registered layout for a ListView. Types get dense indices in the
 * order they are first registered, which ListView needs for recycling. getView inflates a row
 * once, keeps a ListHolder in its tag, and calls bindView on every pass.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of rows: each item type gets its registered layout (and may be
 * pinned as a section header), and bindView fills a row.
 */
public abstract class BaseItemAdapter<T extends BaseItemAdapter.ListItem> extends BaseAdapter
{
    public interface ListItem extends unnamed.ListItem
    {
    }

    protected final Context context;
    /**
     * Keyed by the raw item type, not by the dense index.
     */
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseBooleanArray pinned = new SparseBooleanArray();
    /**
     * Each registered type appears once; its position is the view type index that ListView sees.
     */
    private final List<Integer> viewTypes = new ArrayList<>();
    protected List<T> items = new ArrayList<>();

    public BaseItemAdapter(Context context)
    {
        this.context = context;
    }

    public abstract void bindView(ListHolder holder, T item, int position, int viewType);

    /**
     * Register every type before the adapter is set on the ListView, because ListView reads
     * getViewTypeCount only then. Registering a type again keeps its first index but replaces its
     * layout and pinned flag.
     */
    public void addViewType(int viewType, int layoutId, boolean isPinned)
    {
        if (!viewTypes.contains(viewType))
        {
            viewTypes.add(viewType);
        }
        layouts.put(viewType, layoutId);
        pinned.put(viewType, isPinned);
    }

    /**
     * Takes the raw item type and is false for a type that was never registered.
     */
    public boolean isItemViewTypePinned(int viewType)
    {
        return pinned.get(viewType);
    }

    public void setItems(List<T> items)
    {
        // Stores the caller's list itself, and a null list becomes an empty one. It does not
        // notify, so callers follow it with notifyDataSetChanged.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<T> getItems()
    {
        return items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // ListView requires at least one type, so an adapter with no registrations still reports
        // 1.
        return Math.max(1, viewTypes.size());
    }

    /**
     * The adapter's view type is the index of the row's registered type, as ListView wants them
     * from 0 to getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position)
    {
        // For example, with types 10 then 20 registered, a type-20 row gives 1. An unregistered
        // type gives -1 from indexOf, which is clamped to 0.
        return Math.max(0, viewTypes.indexOf(items.get(position).getItemType()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        T item = items.get(position);
        int viewType = item.getItemType();
        ListHolder holder;
        if (convertView == null)
        {
            // The layout is looked up by the raw type, and the new row's holder is stored in its
            // tag for reuse.
            convertView = LayoutInflater.from(context).inflate(layouts.get(viewType), parent, false);
            holder = new ListHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            // ListView only passes back a view of the same type index, so its tag holds a
            // ListHolder built for this layout.
            holder = (ListHolder) convertView.getTag();
        }
        bindView(holder, item, position, viewType);
        return convertView;
    }
}
