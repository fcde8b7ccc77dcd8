package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one row's views, looked up once by id, with setters for the common cases.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder
{
    private final android.util.SparseArray<View> views = new android.util.SparseArray<>();

    public ItemViewHolder(View itemView)
    {
        super(itemView);
    }

    public <T extends View> T findView(int id)
    {
        View view = views.get(id);
        if (view == null)
        {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T getView(int id)
    {
        return findView(id);
    }

    public View getRootView()
    {
        return itemView;
    }

    public View getItemView()
    {
        return itemView;
    }

    public void setText(int id, CharSequence text)
    {
        ((TextView) findView(id)).setText(text);
    }

    public void setTextRes(int id, int resId)
    {
        ((TextView) findView(id)).setText(resId);
    }

    public void setImageResource(int id, int resId)
    {
        ((ImageView) findView(id)).setImageResource(resId);
    }

    public void setImageRes(int id, int resId)
    {
        setImageResource(id, resId);
    }

    public void setBackgroundRes(int id, int resId)
    {
        findView(id).setBackgroundResource(resId);
    }

    /**
     * Loads the image at the url or path; null clears the view.
     */
    public void setImageUrl(int id, String url)
    {
        ImageView view = findView(id);
        if (url == null)
        {
            view.setImageDrawable(null);
        }
        else
        {
            ImageLoader.load(url, view);
        }
    }

    public void setImage(int id, String url)
    {
        setImageUrl(id, url);
    }
}
