/*
 * Shows a chat-style list of AdRequestBeen messages, placing each on the right when its user_name
 * equals the play string given to the constructor and on the left otherwise. getItemViewType
 * returns the layout resource id itself as the view type, onCreateViewHolder inflates that id and
 * picks the matching holder, and onBindViewHolder repeats the same name test so that its cast
 * matches the holder that was created. setData replaces the whole list and redraws every row.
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
import com.talneren.lycat.ui.been.AdRequestBeen;

import java.util.ArrayList;
import java.util.List;

public class AdMsgAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<AdRequestBeen> msgs = new ArrayList<>();

    /**
     * Name compared against each message's user_name; a match means the message goes on the right
     * side.
     */
    private String play;

    public AdMsgAdapter(Context context, String play) {
        this.mContext = context;
        this.play = play;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is a layout id, so it is inflated directly without a lookup table.
        View inflate = mInflater.inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.item_ad_msg_left:
                return new MessageTextLeftHolder(inflate);
            case R.layout.item_ad_msg_right:
                return new MessageTextRightHolder(inflate);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int finalPosition) {
        AdRequestBeen adRequestBeen = msgs.get(finalPosition);
        // This must stay the same test as in getItemViewType; if the two disagreed, the cast below
        // would meet a holder of the other class and throw ClassCastException.
        if (adRequestBeen.user_name.equals(play)) {
            MessageTextRightHolder messageTextRightHolder = (MessageTextRightHolder) holder;
            messageTextRightHolder.tv_ad_right_name.setText(adRequestBeen.user_name);
            messageTextRightHolder.tv_ad_right_msg.setText(adRequestBeen.content);
        } else {
            MessageTextLeftHolder messageTextLeftHolder = (MessageTextLeftHolder) holder;
            messageTextLeftHolder.tv_left_name.setText(adRequestBeen.user_name);
            messageTextLeftHolder.tv_ad_left_msg.setText(adRequestBeen.content);
        }
    }

    @Override
    public int getItemViewType(int position) {
        AdRequestBeen adRequestBeen = msgs.get(position);
        if (adRequestBeen.user_name.equals(play)) {
            return R.layout.item_ad_msg_right;
        } else {
            return R.layout.item_ad_msg_left;
        }
    }

    @Override
    public int getItemCount() {
        // Covers setData(null), which would otherwise make size() throw.
        if (msgs == null) {
            return 0;
        }
        return msgs.size();
    }

    public void setData(List<AdRequestBeen> data) {
        // The caller's list is kept as given, not copied, so later changes to it appear on the
        // next redraw.
        msgs = data;
        notifyDataSetChanged();
    }

    public class MessageTextLeftHolder extends RecyclerView.ViewHolder {
        public MessageTextLeftHolder(@NonNull View itemView) {
            super(itemView);
            tv_left_name = itemView.findViewById(R.id.tv_left_name);
            tv_ad_left_msg = itemView.findViewById(R.id.tv_ad_left_msg);
        }

        private TextView tv_ad_left_msg, tv_left_name;
    }

    public class MessageTextRightHolder extends RecyclerView.ViewHolder {
        public MessageTextRightHolder(@NonNull View itemView) {
            super(itemView);
            tv_ad_right_msg = itemView.findViewById(R.id.tv_ad_right_msg);
            tv_ad_right_name = itemView.findViewById(R.id.tv_ad_right_name);
        }

        private TextView tv_ad_right_msg, tv_ad_right_name;
    }
}
