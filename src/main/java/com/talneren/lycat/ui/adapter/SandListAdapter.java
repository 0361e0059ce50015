/*
 * Renders a chat transcript of ChatBeen messages as left or right bubbles, optionally preceded by
 * one header row that lists options read from stored config JSON. Every view type is a layout
 * resource id, so getItemViewType chooses the layout and onCreateViewHolder inflates that id and
 * picks the matching holder. When the header is on, it takes position 0 and each message moves one
 * position later, so message lookups subtract one. A header option tap is forwarded with that
 * option's value, and header_selected keeps the choice across rebinds.
 */
package com.talneren.lycat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talneren.lycat.R;
import com.talneren.lycat.ui.been.ChatBeen;
import com.talneren.lycat.ui.been.ConfigBeen;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import util.SpUtil;

public class SandListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    private SandListAdapter.OnItemClickListener mOnItemClickListener;
    private SandListAdapter.OnHeaderClickListener mOnHeaderClickListener;

    /**
     * Index of the header option last chosen, or -1 for none; it is applied each time the header
     * is rebound.
     */
    private int header_selected = -1;

    public interface OnHeaderClickListener {
        void onItemClick(View view, int position, String value);
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public SandListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnHeaderClickListener(SandListAdapter.OnHeaderClickListener listener) {
        this.mOnHeaderClickListener = listener;
    }

    public void setOnClickListener(SandListAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener= listener;
    }

    /**
     * 是否显示顶部布局
     */
    private boolean isHeader = false;
    /**
     * Messages in display order; setData may replace this with null, which getItemCount treats as
     * an empty list.
     */
    private List<ChatBeen> chatLists = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        View view = mInflater.inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case R.layout.item_msg_left:
                holder = new MessageTextLeftHolder(view);
                break;
            case R.layout.item_msg_right:
                holder = new MessageTextRightHolder(view);
                break;
            case R.layout.sand_header:
                holder = new HeaderHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Guards the header options: it becomes false when a choice is passed to the header listener,
     * and option taps return early while it is false.
     */
    private boolean isCanClickHeader = true;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every row, the header included, reports taps to the item listener, which receives only
        // the view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v);
                }
            }
        });

        if (isHeader) {
            if(position == 0) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // Header options are parsed from the stored config string on each bind; when no
                // string is stored, the header's list gets no adapter.
                String configInfo = SpUtil.getConfigInfo(mContext);
                if (!TextUtils.isEmpty(configInfo)) {
                    Gson gson = new Gson();
                    // A TypeToken is needed because Gson cannot take a generic ArrayList type as a
                    // plain class.
                    final ArrayList<ConfigBeen> datas = gson.fromJson(configInfo, new TypeToken<ArrayList<ConfigBeen>>(){}.getType());

                    // A new ConfigAdapter is built on every bind of the header, so the selection
                    // has to come from header_selected rather than from an earlier adapter.
                    final ConfigAdapter configAdapter = new ConfigAdapter(mContext, datas);
                    // The chosen option stays selected in the fresh adapter.
                    configAdapter.setSelectPosition(header_selected);
                    headerHolder.recycle_config.setAdapter(configAdapter);
                    configAdapter.setOnClickListener(new ConfigAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (!isCanClickHeader) {
                                return;
                            }
                            // The selection is recorded and redrawn before the listener check, so
                            // the highlight moves even with no header listener; the guard is
                            // closed only when a listener receives the choice.
                            header_selected = position;
                            configAdapter.setSelectPosition(position);
                            configAdapter.notifyDataSetChanged();
                            if (mOnHeaderClickListener != null) {
                                isCanClickHeader = false;
                                mOnHeaderClickListener.onItemClick(view, position, datas.get(position).value);
                            }
                        }
                    });
                }
            } else {
                // 真正的对话开始了...
                ChatBeen item = chatLists.get(position - 1);
                // An answer_or_question value of 2 means a right-side bubble and any other value a
                // left one, the same rule getItemViewType uses, so the holder cast matches the
                // inflated layout.
                if (item.answer_or_question == 2) { // 右边
                    MessageTextRightHolder rightHolder = (MessageTextRightHolder) holder;
                    rightHolder.tv_msg_time.setVisibility(View.GONE);
                    rightHolder.tv_right_msg.setText(item.content);
                } else { //左边
                    MessageTextLeftHolder leftHolder = (MessageTextLeftHolder) holder;
                    leftHolder.tv_left_msg.setText(item.content);
                    leftHolder.tv_msg_time.setVisibility(View.GONE);
                    leftHolder.iv_heart.setVisibility(View.GONE);
                }
            }
        } else {
            // Without the header, the adapter position indexes the message list directly.
            ChatBeen item = chatLists.get(position);
            if (item.answer_or_question == 2) { // 右边
                MessageTextRightHolder rightHolder = (MessageTextRightHolder) holder;
                rightHolder.tv_msg_time.setVisibility(View.GONE);
                rightHolder.tv_right_msg.setText(item.content);
            } else { //左边
                MessageTextLeftHolder leftHolder = (MessageTextLeftHolder) holder;
                leftHolder.tv_left_msg.setText(item.content);
                leftHolder.tv_msg_time.setVisibility(View.GONE);
                leftHolder.iv_heart.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader) {
            if(position == 0) { // 顶部问题的布局 只会展示在第一个位置
                return R.layout.sand_header;
            } else {
                // 不是头部
                ChatBeen item = chatLists.get(position - 1);
                // Same rule as in onBindViewHolder: a value of 2 gives the right layout and
                // anything else the left one.
                return (item.answer_or_question == 2) ? R.layout.item_msg_right : R.layout.item_msg_left;
            }
        } else {
            ChatBeen item = chatLists.get(position);
            return (item.answer_or_question == 2) ? R.layout.item_msg_right : R.layout.item_msg_left;
        }
    }

    @Override
    public int getItemCount() {
        if (isHeader) {
            // The header adds one row even when the message list is null; for example, 3 messages
            // give 4 rows with the header and 3 without it.
            return (chatLists == null) ? 1 : (chatLists.size() + 1);
        } else {
            return (chatLists == null) ? 0 : chatLists.size();
        }
    }

    public void setData (List<ChatBeen> data) {
        this.chatLists = data;
        this.notifyDataSetChanged();
    }

    /**
     * Turning the header on or off shifts every message position by one, so the whole list is
     * redrawn.
     */
    public void setHeader(boolean header) {
        isHeader = header;
        this.notifyDataSetChanged();
    }

    public class HeaderHolder extends RecyclerView.ViewHolder{
        private RecyclerView recycle_config;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            recycle_config = itemView.findViewById(R.id.recycle_config);
            // Each header holder gets its own vertical LinearLayoutManager for the nested options
            // list.
            recycle_config.setLayoutManager(new LinearLayoutManager(mContext));
        }
    }

    public class MessageTextLeftHolder extends RecyclerView.ViewHolder {
        private TextView tv_left_msg, tv_msg_time;
        private ImageView iv_heart;
        private ImageView iv_cat_avatar;

        public MessageTextLeftHolder(@NonNull View itemView) {
            super(itemView);
            tv_left_msg = itemView.findViewById(R.id.tv_left_msg);
            iv_heart = itemView.findViewById(R.id.iv_heart);
            iv_cat_avatar = itemView.findViewById(R.id.iv_cat_avatar);
            // The avatar image is set once, when the holder is created, because it is the same for
            // every left message.
            iv_cat_avatar.setImageResource(R.mipmap.sand_kf);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    public class MessageTextRightHolder extends RecyclerView.ViewHolder {
        private TextView tv_right_msg, tv_msg_time;

        public MessageTextRightHolder(@NonNull View itemView) {
            super(itemView);
            tv_right_msg = itemView.findViewById(R.id.tv_right_msg);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
        }
    }
}
