package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid (a plain list counts as one column, a horizontal list as
 * one row). includeEdge also pads the outer sides; includeTopBottom pads above the first and below
 * the last row.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private boolean horizontalSpacing = true;
    private boolean verticalSpacing = true;
    private boolean includeEdge = false;
    private boolean includeTopBottom = true;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    public void setHorizontalSpacing(boolean horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(boolean verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    public void setIncludeTopBottom(boolean includeTopBottom) {
        this.includeTopBottom = includeTopBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int count = state.getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spans = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        if (!(lm instanceof GridLayoutManager) && lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            // one row: every item is a column
            spans = Math.max(count, 1);
        }
        int column = position % spans;
        int row = position / spans;
        int rows = (count + spans - 1) / spans;
        if (horizontalSpacing) {
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spans;
                outRect.right = (column + 1) * spacing / spans;
            } else {
                outRect.left = column * spacing / spans;
                outRect.right = spacing - (column + 1) * spacing / spans;
            }
        }
        if (verticalSpacing) {
            outRect.top = row > 0 || includeTopBottom ? spacing : 0;
            outRect.bottom = row == rows - 1 && includeTopBottom ? spacing : 0;
        }
    }
}
