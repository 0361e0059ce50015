/*
 * Gives each side between two neighbours half of space, so adjacent items sit space apart and the
 * outer edges get none. With space 20, inner items get 10 per side, and an odd 21 gives 10 per
 * side.
 */
package util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public HorizontalItemDecoration(int space, Context context) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        if (position == 0) {
            outRect.left = 0;
            outRect.right = space/2;
        }else if(position == itemCount-1){
            outRect.left = space/2;
            outRect.right = 0;
        }else{
            outRect.left = space/2;
            outRect.right = space/2;
        }




    }
    /**
     * Rounds to the nearest pixel: 3 dp at density 2.5 gives 7.5 + 0.5, truncated to 8.
     */
    public int dip2px(float dpValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
