/*
 * Renders a chat list of ProblemAndMsg items. One item, carrying the default message id, stands
 * for the problem itself, and the rest are messages. The view type comes from that id and decides
 * which layout and holder are created. Binding then fills either the problem's content, time and
 * steps, or a message bubble aligned and coloured by sender. The list belongs to the caller, who
 * appends to it and notifies.
 */
package com.velvibex.cs.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.cs.R;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemInfo;

import java.util.List;

/**
 * The conversation: the problem first, then the messages, staff's on the left and the player's
 * on the right.
 */
public class ProblemAndMsgRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PROBLEM = 0;
    private static final int TYPE_MSG = 1;
    /**
     * The colours are ARGB ints with full alpha (FF), so setBackgroundColor draws them opaque.
     */
    private static final int COLOR_STAFF_MSG = 0xFFDCEBFA;
    private static final int COLOR_PLAYER_MSG = 0xFFD8F5D0;

    private final Context context;
    private final List<ProblemAndMsg> items;

    public ProblemAndMsgRVAdapter(Context context, List<ProblemAndMsg> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // An item whose message id equals PROBLEM_DEFAULT_MSG_ID is drawn as the problem card, and
        // any other id is drawn as a message. A real message therefore must not carry that id.
        return items.get(position).getMsgId() == ProblemAndMsg.PROBLEM_DEFAULT_MSG_ID ? TYPE_PROBLEM : TYPE_MSG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each view type inflates its own layout. The holder class chosen here is what
        // onBindViewHolder tests with instanceof.
        if (viewType == TYPE_PROBLEM) {
            return new ProblemHolder(inflater.inflate(R.layout.mts_cs_item_problem, parent, false));
        }
        return new MsgHolder(inflater.inflate(R.layout.mts_cs_item_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProblemAndMsg item = items.get(position);
        // Problem items read only getProblemInfo and message items only getpMessage, so each item
        // needs the matching part set.
        if (holder instanceof ProblemHolder) {
            ProblemInfo problemInfo = item.getProblemInfo();
            ProblemHolder problemHolder = (ProblemHolder) holder;
            problemHolder.tv_mts_cs_item_problem_content.setText(problemInfo.getContent());
            // happenTime is in seconds and DateFormat takes milliseconds, hence the * 1000L; 60
            // becomes 60000. The long literal keeps the product in long arithmetic.
            problemHolder.tv_mts_cs_item_problem_time.setText(String.format(context.getString(R.string.mts_cs_chat_problem_time),
                    DateFormat.format("yyyy-MM-dd HH:mm", problemInfo.getHappenTime() * 1000L)));
            // Both strings are format patterns, filled in here with the formatted time and the
            // steps text.
            problemHolder.tv_mts_cs_item_problem_step.setText(String.format(context.getString(R.string.mts_cs_chat_problem_step),
                    problemInfo.getStep()));
            return;
        }
        PMessage msg = item.getpMessage();
        MsgHolder msgHolder = (MsgHolder) holder;
        // Gravity, sender label, text and colour are all set on every bind for both senders,
        // because holders are reused. A holder that last showed a staff message must be fully
        // reset when it shows a player's.
        msgHolder.ll_mts_cs_item_msg.setGravity(msg.isStaff() ? Gravity.START : Gravity.END);
        msgHolder.tv_mts_cs_item_msg_sender.setText(msg.isStaff() ? R.string.mts_cs_chat_staff : R.string.mts_cs_chat_me);
        msgHolder.tv_mts_cs_item_msg_content.setText(msg.getContent());
        msgHolder.tv_mts_cs_item_msg_content.setBackgroundColor(msg.isStaff() ? COLOR_STAFF_MSG : COLOR_PLAYER_MSG);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ProblemHolder extends RecyclerView.ViewHolder {
        private final TextView tv_mts_cs_item_problem_content;
        private final TextView tv_mts_cs_item_problem_time;
        private final TextView tv_mts_cs_item_problem_step;

        ProblemHolder(@NonNull View itemView) {
            super(itemView);
            tv_mts_cs_item_problem_content = itemView.findViewById(R.id.tv_mts_cs_item_problem_content);
            tv_mts_cs_item_problem_time = itemView.findViewById(R.id.tv_mts_cs_item_problem_time);
            tv_mts_cs_item_problem_step = itemView.findViewById(R.id.tv_mts_cs_item_problem_step);
        }
    }

    static class MsgHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_mts_cs_item_msg;
        private final TextView tv_mts_cs_item_msg_sender;
        private final TextView tv_mts_cs_item_msg_content;

        MsgHolder(@NonNull View itemView) {
            super(itemView);
            ll_mts_cs_item_msg = itemView.findViewById(R.id.ll_mts_cs_item_msg);
            tv_mts_cs_item_msg_sender = itemView.findViewById(R.id.tv_mts_cs_item_msg_sender);
            tv_mts_cs_item_msg_content = itemView.findViewById(R.id.tv_mts_cs_item_msg_content);
        }
    }
}
