/*
 * Feeds a RecyclerView with one header row followed by the chat messages, so adapter position p
 * shows chatLists entry p - 1. Each row's view type is a layout resource id, which
 * onCreateViewHolder inflates directly and onBindViewHolder relies on when it casts the holder.
 * Messages whose answer_or_question is 1 use the right-side layout, and all others use the
 * left-side layout with a heart icon. The first message always shows its time label. Every later
 * message shows it only when the gap from the previous message's time is more than 120000. setData
 * and setHeader replace state and rebind every row.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.ChatBeen;

import java.util.ArrayList;
import java.util.List;

import util.Dateutils;
import util.Timeutils;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the list passed to setData itself, so later changes to that list appear on the next
     * notify or rebind. It may be set to null, in which case only the header row is counted.
     */
    private List<ChatBeen> chatLists = new ArrayList<>();
    private OnLikeClickListener mOnLikeClickListener;
    private OnHeartClickListener mOnHeartClickListener;
    private OnItemClickListener mOnItemClickListener;
    private OnHeaderClickListener mOnHeaderClickListener;
    /**
     * Controls whether the header's ll_look_history row is visible; it stays false until
     * setHeader(true) is called.
     */
    private boolean isHeader = false;

    public MessageListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.mOnHeaderClickListener = listener;
    }

    public void setOnLikeClickListener(OnLikeClickListener listener) {
        this.mOnLikeClickListener = listener;
    }

    public void setOnHeartListener(OnHeartClickListener listener) {
        this.mOnHeartClickListener = listener;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout id returned by getItemViewType, so it is inflated as given.
        // Each of the three ids getItemViewType can return has a case below, and any other value
        // would leave holder null.
        View view = mInflater.inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case R.layout.chat_header:
                holder = new HeaderHolder(view);
                break;
            case R.layout.item_msg_left:
                holder = new MessageTextLeftHolder(view);
                break;
            case R.layout.item_msg_right:
                holder = new MessageTextRightHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listeners are set on every bind, not at creation, because holders are recycled; each
        // bind replaces the previous listener, so a reused view acts for the item now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v);
                }
            }
        });
        if (position == 0) {
            // getItemViewType always gives position 0 the chat_header type, so this cast matches
            // the HeaderHolder created for it.
            HeaderHolder holder1 = (HeaderHolder) holder;
            if (isHeader)
                holder1.ll_look_history.setVisibility(View.VISIBLE);
            else holder1.ll_look_history.setVisibility(View.GONE);
            holder1.ll_look_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnHeaderClickListener != null)
                        mOnHeaderClickListener.onItemClick(v);
                }
            });
        } else {
            // Messages start at position 1, so position p reads chatLists entry p - 1; for
            // example, position 3 shows entry 2.
            ChatBeen chatBeen = chatLists.get(position - 1);
            // This test must match getItemViewType, which chose the holder type with the same
            // condition; the casts below depend on the two agreeing.
            if (chatBeen.answer_or_question == 1) {
                MessageTextRightHolder holder1 = (MessageTextRightHolder) holder;
                holder1.tv_right_msg.setText(chatBeen.content);
                // Position 1 is the first message and has nothing earlier to compare with, so its
                // time is always shown.
                if (position == 1) {
                    holder1.tv_msg_time.setVisibility(View.VISIBLE);
                    String firstTime = Timeutils.getTimeString(Dateutils.getTime(chatBeen.created_at));
                    Log.d("Sam_heat", "firstTime:" + firstTime);
                    holder1.tv_msg_time.setText(firstTime);
                } else {
                    // The previous message is entry p - 2, whatever side it sits on; at position 3
                    // that is entry 1, the message shown at position 2.
                    ChatBeen previousBeen = chatLists.get(position - 2);
                    long time = Dateutils.getTime(chatBeen.created_at);
                    long previousTime = Dateutils.getTime(previousBeen.created_at);
                    Log.d("Sam_stime", "chatBeen.created_at:" + chatBeen.created_at);
                    Log.d("Sam_stime", "previousBeen.created_at:" + previousBeen.created_at);
                    Log.d("Sam_heat", "time:" + time);
                    Log.d("Sam_heat", "previousTime:" + previousTime);
                    // The gap is in whatever units Dateutils.getTime returns, and the test below
                    // is strict: a gap of exactly 120000 hides the label, while 120001 shows it.
                    long gap = time - previousTime;
                    Log.d("Sam_heat", "time - previousTime:" + gap);
                    // Show the time only when more than two minutes passed since the previous message
                    if (gap > 120000) {
                        holder1.tv_msg_time.setVisibility(View.VISIBLE);
                        holder1.tv_msg_time.setText(Timeutils.getTimeString(time));
                    } else {
                        holder1.tv_msg_time.setVisibility(View.GONE);
                    }
                }
            } else {
                MessageTextLeftHolder holder1 = (MessageTextLeftHolder) holder;
                // When isEnd is set, the last character of content is dropped before display; for
                // example, content "Hello." is shown as "Hello".
                if (chatBeen.isEnd) {
                    holder1.tv_left_msg.setText(chatBeen.content.substring(0, chatBeen.content.length() - 1));
                } else {
                    holder1.tv_left_msg.setText(chatBeen.content);
                }
                // The heart is shown only for messages with a non-empty message_id;
                // TextUtils.isEmpty treats both null and "" as empty, so either hides it.
                if (TextUtils.isEmpty(chatBeen.message_id)) {
                    holder1.iv_heart.setVisibility(View.GONE);
                } else {
                    holder1.iv_heart.setVisibility(View.VISIBLE);
                }
                // Left messages follow the same time-label rule as right ones, comparing with
                // entry p - 2 even when that entry is a right-side message.
                if (position == 1) {
                    holder1.tv_msg_time.setVisibility(View.VISIBLE);
                    String firstTime = Timeutils.getTimeString(Dateutils.getTime(chatBeen.created_at));
                    holder1.tv_msg_time.setText(firstTime);
                } else {
                    ChatBeen previousBeen = chatLists.get(position - 2);
                    long time = Dateutils.getTime(chatBeen.created_at);
                    long previousTime = Dateutils.getTime(previousBeen.created_at);
                    Log.d("Sam_heat", "chatBeen.created_at:" + chatBeen.created_at);
                    Log.d("Sam_heat", "previousBeen.created_at:" + previousBeen.created_at);
                    Log.d("Sam_heat", "time:" + time);
                    Log.d("Sam_heat", "previousTime:" + previousTime);
                    long gap = time - previousTime;
                    Log.d("Sam_heat", "time - previousTime:" + gap);
                    // Show the time only when more than two minutes passed since the previous message
                    if (gap > 120000) {
                        holder1.tv_msg_time.setVisibility(View.VISIBLE);
                        holder1.tv_msg_time.setText(Timeutils.getTimeString(time));
                    } else {
                        holder1.tv_msg_time.setVisibility(View.GONE);
                    }
                }
                // An is_like value of 1 selects heart_star; any other value, including 0, selects
                // heart_no_star.
                if (chatBeen.is_like == 1) {
                    holder1.iv_heart.setImageResource(R.mipmap.heart_star);
                } else {
                    holder1.iv_heart.setImageResource(R.mipmap.heart_no_star);
                }
                // The click hands over the ChatBeen captured for this bind, so the listener
                // receives the message object rather than a position.
                holder1.iv_heart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLikeClickListener != null)
                            mOnLikeClickListener.onItemClick(v, chatBeen);
                    }
                });

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.chat_header;
        }
        // Other positions map to chatLists entry position - 1; an answer_or_question of 1 picks
        // the right-side layout, and any other value picks the left.
        ChatBeen chatBeen = chatLists.get(position - 1);
        if (chatBeen.answer_or_question == 1) {
            return R.layout.item_msg_right;
        } else {
            return R.layout.item_msg_left;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header. A null list and an empty list both yield 1, so the header
        // is always present.
        return chatLists == null ? 1 : chatLists.size() + 1;
    }

    /**
     * Keeps the given list reference and rebinds every row, including the header.
     */
    public void setData(List<ChatBeen> lists) {
        chatLists = lists;
        notifyDataSetChanged();
    }

    public class MessageTextRightHolder extends RecyclerView.ViewHolder {
        private TextView tv_right_msg, tv_msg_time;

        public MessageTextRightHolder(View itemView) {
            super(itemView);
            tv_right_msg = itemView.findViewById(R.id.tv_right_msg);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    /**
     * Holder for left-side messages, covering the text, the heart icon that reports likes, and the
     * time label.
     */
    public class MessageTextLeftHolder extends RecyclerView.ViewHolder {
        private TextView tv_left_msg, tv_msg_time;
        private ImageView iv_heart;

        public MessageTextLeftHolder(View itemView) {
            super(itemView);
            tv_left_msg = itemView.findViewById(R.id.tv_left_msg);
            iv_heart = itemView.findViewById(R.id.iv_heart);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_look_history;

        public HeaderHolder(View itemView) {
            super(itemView);
            ll_look_history = itemView.findViewById(R.id.ll_look_history);
        }
    }

    public interface OnHeartClickListener {

        void onItemClick(View view, long messageId, boolean is);
    }

    public interface OnItemClickListener {

        void onItemClick(View view);
    }

    public interface OnLikeClickListener {

        void onItemClick(View view, ChatBeen chatBeen);
    }

    public interface OnHeaderClickListener {
        void onItemClick(View view);
    }

    /**
     * Updates the header's visibility flag; notifyDataSetChanged rebinds all rows, not only the
     * header.
     */
    public void setHeader(boolean is) {
        isHeader = is;
        notifyDataSetChanged();
    }
}
