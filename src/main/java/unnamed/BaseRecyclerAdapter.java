/*
 * Backs a RecyclerView with a list of rows. Each row's own item type serves directly as the view
 * type and picks the layout registered with addItemType. onCreateViewHolder inflates that layout,
 * and onBindViewHolder hands the row to bindView.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of rows: each item type gets its registered layout, and
 * bindView fills a row.
 */
public abstract class BaseRecyclerAdapter<T extends ListItem> extends RecyclerView.Adapter<ItemViewHolder>
{
    private final SparseIntArray layouts = new SparseIntArray();
    private List<T> items = new ArrayList<>();

    public abstract void bindView(ItemViewHolder holder, T item, int position, int viewType);

    public void addItemType(int viewType, int layoutId)
    {
        // Call this before rows of this type are shown; registering a type again replaces its
        // layout.
        layouts.put(viewType, layoutId);
    }

    public void setItems(List<T> items)
    {
        // Keeps the caller's list itself and turns null into an empty list. It does not notify the
        // RecyclerView.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public List<T> getItems()
    {
        return items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // RecyclerView accepts any int as a view type, so no index mapping is needed, unlike
        // BaseItemAdapter.
        return items.get(position).getItemType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        // bindView receives the raw item type, the same value onCreateViewHolder used to choose
        // the layout.
        bindView(holder, items.get(position), position, getItemViewType(position));
    }
}
