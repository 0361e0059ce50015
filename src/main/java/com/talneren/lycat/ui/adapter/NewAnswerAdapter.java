/*
 * Binds a list of AnswerBeen options to one circle view each, sizing and colouring every circle
 * from its position and the list's total length. An option counts as selected when some
 * AnswerSelectBeen in mAnswerSelectBeens carries both the current question id and the option's id,
 * which switches its background to the matching _select_ drawable. setData supplies the options
 * together with their question id, and setAnswerSelectBeens supplies the selections. Each of these
 * calls rebinds all rows, so whichever runs last leaves the circles consistent with both. A tapped
 * row is passed to the listener with its position and option.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.AnswerBeen;
import com.talneren.lycat.ui.been.AnswerSelectBeen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows answer options as a row of circles whose size and background depend on their position and
 * on the total count. Only counts of 5, 7 and 9 are sized; any other count leaves size at 0.
 */
public class NewAnswerAdapter extends RecyclerView.Adapter<NewAnswerAdapter.MyHolder> {

    /**
     * Used both to inflate rows and to read dimension and drawable resources during every bind.
     */
    public Context mContext;
    /**
     * Options in display order. Its size is the item count that picks the sizing table, and a null
     * list counts as zero rows.
     */
    private List<AnswerBeen> answers = new ArrayList<>();
    /**
     * Selections may cover several questions; bind filters them by mQuestion_id, so only entries
     * for the current question mark a circle.
     */
    private List<AnswerSelectBeen> mAnswerSelectBeens = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Question that the current options belong to. It is 0 until setData is called, and selections
     * are matched against it.
     */
    private int mQuestion_id;

    public NewAnswerAdapter(Context context) {
        mContext = context;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public NewAnswerAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the item_mbit_circle layout and viewType is ignored, since the adapter
        // has only one kind of row.
        NewAnswerAdapter.MyHolder holder = new NewAnswerAdapter.MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mbit_circle, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull NewAnswerAdapter.MyHolder holder, int finalPosition) {
        // finalPosition indexes answers directly, with no header offset.
        AnswerBeen answerBeen = answers.get(finalPosition);
        // selected becomes true when any stored selection matches both the current question id and this
        // option's id. Duplicate selections give the same result because the loop only ever sets
        // true.
        boolean selected = false;
        for (AnswerSelectBeen bean : mAnswerSelectBeens) {
            if (bean.question_id == mQuestion_id && bean.option_id == answerBeen.id) {
                selected = true;
            }
        }
        // These params are edited in place and set back below. size stays 0 unless the item count
        // and position match one of the cases.
        ViewGroup.LayoutParams layoutParams = holder.view_circle.getLayoutParams();
        int size = 0;
        // Sizes are symmetric: largest at both ends, smallest in the middle. With 5 options the
        // sizes are x96, x72, x48, x72, x96. Backgrounds are disagree for positions 0–1, zl for 2
        // and agree for 3–4. Each has a _select_ variant when selected is true.
        if (getItemCount() == 5) {
            if (finalPosition == 0) {
                size = mContext.getResources().getDimensionPixelOffset(R.dimen.x96);
                if (selected) {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                } else {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                }
            } else if (finalPosition == 1) {
                size = mContext.getResources().getDimensionPixelOffset(R.dimen.x72);
                if (selected) {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                } else {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                }
            } else if (finalPosition == 2) {
                // Position 2 is the middle of five and the only one here with zl backgrounds; in
                // each sized count, only the middle position uses zl.
                size = mContext.getResources().getDimensionPixelOffset(R.dimen.x48);
                if (selected) {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.zl_select_bg));
                } else {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.zl_bg));
                }
            } else if (finalPosition == 3) {
                size = mContext.getResources().getDimensionPixelOffset(R.dimen.x72);
                if (selected) {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                } else {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                }
            } else if (finalPosition == 4) {
                size = mContext.getResources().getDimensionPixelOffset(R.dimen.x96);
                if (selected) {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                } else {
                    holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                }
            }
        } else if (getItemCount() == 7) {
            // With 7 options the sizes run x96, x72, x48, x24, x48, x72, x96. Positions 0–2 use
            // the disagree backgrounds, 3 uses zl and 4–6 use agree, each switching to its
            // _select_ variant when selected is true.
            switch (finalPosition) {
                case 0:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x96);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                    }
                    break;
                case 1:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x72);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                    }
                    break;
                case 2:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x48);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                    }
                    break;
                case 3:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x24);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.zl_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.zl_bg));
                    }
                    break;
                case 4:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x48);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                    }
                    break;
                case 5:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x72);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                    }
                    break;
                case 6:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x96);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                    }
                    break;
            }
        } else if (getItemCount() == 9) {
            // With 9 options the sizes step down and back up: x96, x80, x64, x48, x32, x48, x64,
            // x80, x96. Positions 0–3 use disagree, 4 uses zl and 5–8 use agree. Positions always
            // run from 0 to count - 1, so every row of a sized count matches a case even though
            // the switches have no default.
            switch (finalPosition) {
                case 0:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x96);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                    }
                    break;
                case 1:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x80);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                    }
                    break;
                case 2:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x64);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                    }
                    break;
                case 3:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x48);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.disagree_bg));
                    }
                    break;
                case 4:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x32);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.zl_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.zl_bg));
                    }
                    break;
                case 5:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x48);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                    }
                    break;
                case 6:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x64);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                    }
                    break;
                case 7:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x80);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                    }
                    break;
                case 8:
                    size = mContext.getResources().getDimensionPixelOffset(R.dimen.x96);
                    if (selected) {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_select_bg));
                    } else {
                        holder.view_circle.setBackground(mContext.getResources().getDrawable(R.drawable.agree_bg));
                    }
                    break;
            }
        }
        // Width and height both take size, so the circle is square. For an unsized count it has zero
        // size.
        layoutParams.width = size;
        layoutParams.height = size;
        holder.view_circle.setLayoutParams(layoutParams);
        // Margins are written into the params object that was just set on view_circle. The cast
        // requires view_circle's parent layout to give it MarginLayoutParams, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.view_circle.getLayoutParams();
        // Nine circles get x15 on each side and every other count gets x30, so the eight gaps
        // between nine circles are each x15 + x15 instead of x30 + x30.
        if (getItemCount() == 9) {
            lp.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x15);
            lp.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x15);
        } else {
            lp.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x30);
            lp.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.x30);
        }
        // The listener captures finalPosition and answerBeen from this bind and is replaced on
        // every bind, so a recycled row reports the option it now shows. Nothing here changes
        // selection; a circle's background changes only after the selections are replaced through
        // setAnswerSelectBeens, which rebinds.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, finalPosition, answerBeen);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so nothing is bound.
        return answers == null ? 0:answers.size();
    }

    /**
     * Replaces the options and their question id together, so the next rebind matches selections
     * against the question these options belong to.
     */
    public void setData(List<AnswerBeen> answers, int question_id) {
        this.answers = answers;
        mQuestion_id=question_id;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself and rebinds every row so that each circle's selected state is
     * recomputed. The list must not be null, because bind iterates over it.
     */
    public void setAnswerSelectBeens(List<AnswerSelectBeen> beens) {
        mAnswerSelectBeens = beens;
        notifyDataSetChanged();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        /**
         * The circle whose size, background and margins are set on each bind; the row's itemView,
         * not this view, receives clicks.
         */
        private View view_circle;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            view_circle = itemView.findViewById(R.id.view_circle);
        }
    }

    /**
     * Receives the tapped row view, its position in answers and the option at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, AnswerBeen answerBeen);
    }
}
