/*
 * Shows the chat with staff. The problem from the Intent goes first in the list, StaffServiceP
 * loads and polls the messages, and onNewMsgs appends them and scrolls to the end. Sending goes
 * through the presenter, and the input is cleared only in onMsgSent. Polling runs between onStart
 * and onStop, so it stops while the page is hidden.
 */
package com.velvibex.cs.ui.staffservice;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseBindPActivity;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.ui.adapter.ProblemAndMsgRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with staff about the problem passed under "problem_info".
 */
public class StaffServiceAct extends BaseBindPActivity implements StaffServiceView {
    private LinearLayout ll_mts_cs_title_back;
    private TextView tv_mts_cs_title_back_name;
    private RecyclerView rv_mts_cs_staff_msgs;
    private EditText edt_mts_cs_staff_msg_input;
    private Button btn_mts_cs_staff_msg_send;

    private StaffServiceP staffServiceP;
    /**
     * The adapter reads this same list, so every change here must be followed by a notify call.
     */
    private final List<ProblemAndMsg> problemAndMsgList = new ArrayList<>();
    private ProblemAndMsgRVAdapter problemAndMsgRVAdapter;

    @Override
    public BasePresenter initPresenter() {
        staffServiceP = new StaffServiceP();
        return staffServiceP;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_staff_service);
    }

    @Override
    public void initViews() {
        ll_mts_cs_title_back = findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = findViewById(R.id.tv_mts_cs_title_back_name);
        rv_mts_cs_staff_msgs = findViewById(R.id.rv_mts_cs_staff_msgs);
        edt_mts_cs_staff_msg_input = findViewById(R.id.edt_mts_cs_staff_msg_input);
        btn_mts_cs_staff_msg_send = findViewById(R.id.btn_mts_cs_staff_msg_send);

        // The title pattern takes the game name that was passed to CSLib.init.
        tv_mts_cs_title_back_name.setText(String.format(getString(R.string.mts_cs_title_x_game_cs_center),
                CSLib.getInstance().getGameName()));
        rv_mts_cs_staff_msgs.setLayoutManager(new LinearLayoutManager(this));
        problemAndMsgRVAdapter = new ProblemAndMsgRVAdapter(this, problemAndMsgList);
        rv_mts_cs_staff_msgs.setAdapter(problemAndMsgRVAdapter);
    }

    @Override
    public void setViewsEvent() {
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onBackPressed();
            }
        });
        btn_mts_cs_staff_msg_send.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The text is trimmed, so an empty or blank input sends nothing.
                String content = edt_mts_cs_staff_msg_input.getText().toString().trim();
                if (StringU.isNotNullOrEmpty(content)) {
                    staffServiceP.send(content);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Without a problem there is nothing to show, so the page closes.
        ProblemInfo problemInfo = (ProblemInfo) getIntent().getSerializableExtra("problem_info");
        if (problemInfo == null) {
            finish();
            return;
        }
        // Added before loading, so the problem card stays at position 0, above every message.
        problemAndMsgList.add(new ProblemAndMsg(problemInfo));
        problemAndMsgRVAdapter.notifyDataSetChanged();
        staffServiceP.load(problemInfo.getProblemId());
    }

    @Override
    public void onNewMsgs(List<PMessage> msgs) {
        // Appends each message as given, without checking for ones already shown.
        for (PMessage msg : msgs) {
            problemAndMsgList.add(new ProblemAndMsg(msg));
        }
        problemAndMsgRVAdapter.notifyDataSetChanged();
        // With no messages yet, this scrolls to position 0, the problem card.
        rv_mts_cs_staff_msgs.scrollToPosition(problemAndMsgList.size() - 1);
    }

    @Override
    public void onMsgSent() {
        // The input is cleared only after the send is reported, so the text stays if sending does
        // not complete.
        edt_mts_cs_staff_msg_input.setText("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling follows visibility: it starts each time the page becomes visible and stops in
        // onStop.
        staffServiceP.startPoll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        staffServiceP.stopPoll();
    }
}
