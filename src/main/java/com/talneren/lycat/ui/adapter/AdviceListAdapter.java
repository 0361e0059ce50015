/*
 * Renders a question-and-answer conversation from ChatBeen items: entries whose answer_or_question
 * is 2 use the left layout, and every other value uses the right layout. getItemViewType returns
 * the layout id as the view type, onCreateViewHolder inflates that id and builds the matching
 * holder, and onBindViewHolder applies the same test so the cast lines up. setData swaps in a new
 * list and refreshes all rows.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.ChatBeen;

import java.util.ArrayList;
import java.util.List;

public class AdviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChatBeen> chatLists = new ArrayList<>();


    public AdviceListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.item_advice_msg_left:
                return new MessageTextLeftHolder(inflate);
            case R.layout.item_advice_msg_right:
                return new MessageTextRightHolder(inflate);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int finalPosition) {
        ChatBeen chatBeen = chatLists.get(finalPosition);

        // Same test as getItemViewType; changing one without the other makes the cast fail. Only
        // content is shown, with no sender name.
        if (chatBeen.answer_or_question == 2) {
            MessageTextLeftHolder messageTextLeftHolder = (MessageTextLeftHolder) holder;
            messageTextLeftHolder.tv_left_msg.setText(chatBeen.content);

        } else {
            MessageTextRightHolder messageTextRightHolder = (MessageTextRightHolder) holder;
            messageTextRightHolder.tv_right_msg.setText(chatBeen.content);
        }

    }

    @Override
    public int getItemViewType(int position) {
//        1是问题，2是回答
        ChatBeen chatBeen = chatLists.get(position);
        // Logs the raw flag value on every view-type lookup.
        Log.d("Dev_question", "chatBeen.answer_or_question:" + chatBeen.answer_or_question);
        if (chatBeen.answer_or_question == 2) {
            return R.layout.item_advice_msg_left;
        } else {
            // Any value other than 2 lands here, including an unexpected one, not just 1.
            return R.layout.item_advice_msg_right;
        }
    }

    @Override
    public int getItemCount() {
        // A null list from setData counts as empty.
        if (chatLists == null) {
            return 0;
        } else {
            return chatLists.size();
        }
    }

    public void setData(List<ChatBeen> chatBeens) {
        chatLists = chatBeens;
        notifyDataSetChanged();
    }

    public class MessageTextRightHolder extends RecyclerView.ViewHolder {

        private TextView tv_right_msg;

        public MessageTextRightHolder(@NonNull View itemView) {
            super(itemView);
            tv_right_msg = itemView.findViewById(R.id.tv_right_msg);
        }
    }

    public class MessageTextLeftHolder extends RecyclerView.ViewHolder {

        private TextView tv_left_msg;
        public MessageTextLeftHolder(@NonNull View itemView) {
            super(itemView);
            tv_left_msg = itemView.findViewById(R.id.tv_left_msg);
        }
    }
}
