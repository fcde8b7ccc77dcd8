/*
 * Shows one ScoreAdItem per carousel page. Each page is a full-size ImageView, built in code and
 * center-cropped. Binding sets its description, loads its image and attaches a tap that opens the
 * item.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Pages of the main screen's carousel: each shows the image of one config item and opens it on a
 * tap.
 */
public class CarouselAdapter extends RecyclerView.Adapter<ItemViewHolder>
{
    private final Context context;
    /**
     * Held by reference and never replaced; the page count follows this list's size.
     */
    private final List<ScoreAdItem> items;

    public CarouselAdapter(Context context, List<ScoreAdItem> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ItemViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        ScoreAdItem item = items.get(position);
        ImageView image = (ImageView) holder.getItemView();
        // The title doubles as the accessibility label, since the page is only an image.
        image.setContentDescription(item.getTitle());
        ImageLoader.load(item.getImage(), image);
        // The listener is set again on every bind, so a recycled page opens the item now at its
        // position.
        image.setOnClickListener(v -> ScoreAdItem.open(context, item));
    }
}
