/*
 * Lists the answer options for one question and marks the ones the user has picked. setData
 * supplies the options together with the question id, setAnswerSelectBeens supplies the picks, and
 * onBindViewHolder highlights an option when some pick has both that question id and the option's
 * id. Clicks go to an optional OnItemClickListener with the position and option. The adapter does
 * not change the selection itself, so callers update the picks and call setAnswerSelectBeens to
 * redraw.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.AnswerBeen;
import com.talneren.lycat.ui.been.AnswerSelectBeen;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.MyHolder> {

    public Context mContext;
    private List<AnswerBeen> answers = new ArrayList<>();
    private List<AnswerSelectBeen> mAnswerSelectBeens = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Question whose options are shown; picks for other questions in the pick list are ignored
     * when binding.
     */
    private int mQuestion_id;

    public AnswerAdapter(Context context) {
        mContext = context;
    }

    /**
     * 点击事件
     *
     * @param listener
     */
    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerAdapter.MyHolder holder, int position) {
        // Copied into a final local so the click listener below can capture it.
        final int finalPosition = position;
        AnswerBeen answerBeen = answers.get(finalPosition);
        holder.tv_answer.setText(answerBeen.content);

        // The whole pick list is scanned for every row. For example, with picks (question 3,
        // option 12) and (question 4, option 12), option 12 shows as selected only while
        // mQuestion_id is 3.
        boolean isSelect = false;
        for (AnswerSelectBeen temp : mAnswerSelectBeens) {
//            遍历查看是否有匹配的
            if (temp.question_id == mQuestion_id && temp.option_id == answerBeen.id) {
                isSelect = true;
            }
        }
//        状态
        if (isSelect) {
            holder.tv_answer.setBackground(mContext.getResources().getDrawable(R.drawable.answer_select_bg));
        } else {
            holder.tv_answer.setBackground(mContext.getResources().getDrawable(R.drawable.lb_selector));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Fires only if a listener was set; without one the click does nothing.
                    mOnItemClickListener.onItemClick(view, finalPosition, answerBeen);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (answers == null) {
            return 0;
        } else {
            return answers.size();
        }
    }

    /**
     * Options and question id are set together, so the selection test in onBindViewHolder never
     * pairs a new list with an old question.
     */
    public void setData(List<AnswerBeen> data, int question_id) {
        answers = data;
        mQuestion_id = question_id;
        notifyDataSetChanged();
    }

    /**
     * 传入答案选择数据
     *
     * @param answerSelectBeens
     */
    public void setAnswerSelectBeens(List<AnswerSelectBeen> answerSelectBeens) {
        // Triggers a full refresh because any row's highlight may change.
        mAnswerSelectBeens = answerSelectBeens;
        notifyDataSetChanged();
    }

    /**
     * 项目的点击监听回调函数
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, AnswerBeen data);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_answer;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tv_answer = itemView.findViewById(R.id.tv_answer);
        }
    }
}
