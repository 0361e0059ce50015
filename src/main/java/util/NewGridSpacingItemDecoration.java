/*
 * Computes per-item spacing for a RecyclerView grid by filling the outRect passed to
 * getItemOffsets with left, right, top and bottom offsets. The column is the adapter position
 * modulo spanCount, which assumes rows fill left to right with one span per item. With
 * includeEdge, the outer edges get full spacing on both sides, the first row also gets top
 * spacing, and every item gets bottom spacing. Without it, only the gaps between items get
 * spacing, and the bottom row gets no bottom offset.
 */
package util;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NewGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 列数
     */
    private int spanCount;
    /**
     * 列间距
     */
    private int spacing;
    /**
     * 是否到边距
     */
    private boolean includeEdge;

    public NewGridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // spanCount must be above zero, otherwise this modulo throws ArithmeticException.
        int column = position % spanCount;

        int itemCount = state.getItemCount();

        if (includeEdge) {
            // Splits spacing so that one column's right plus the next column's left equals
            // spacing, and both outer edges get the full amount. Example: spanCount 3, spacing 30,
            // column 1 gives left 30-10=20 and right 60/3=20.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Outer edges get zero here. With spanCount 3 and spacing 30, the left/right pairs are
            // column 0 = 0/20, column 1 = 10/10 and column 2 = 20/0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            Log.d("qegfadfasdsadsada", "itemCount % spanCount:" +  itemCount % spanCount);

            // 最后一排不留底部间距
            if(itemCount == 4){
                if (position != itemCount -1 && position != itemCount -2) {
                    outRect.bottom = spacing;
                } else {
                    outRect.bottom = 0;
                }
            } else if(itemCount == 8){
                if (position == itemCount -1 || position == itemCount -2 || position == itemCount -3 || position == itemCount -4) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = spacing;
                }
            } else {
                // (itemCount - 1) / spanCount * spanCount is the first position of the last row.
                // With 7 items and 3 columns it is 6, so positions 0 to 5 get bottom spacing and
                // position 6 gets 0.
                outRect.bottom = position < (itemCount - 1) / spanCount * spanCount ? spacing : 0;
            }
        }
    }
}
