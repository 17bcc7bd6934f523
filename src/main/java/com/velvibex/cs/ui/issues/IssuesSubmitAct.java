/*
 * Collects a problem report: a description, the date and time it happened, reproduction steps, and
 * up to three compressed images. IssuesSubmitP submits the report. After a successful submit, or
 * when the screen opens with a "problem_info" extra, the form is hidden and a result panel is
 * shown while QueryUsersProblemPoll polls the problem's status. A rejected problem shows a notice,
 * and other qualifying statuses open StaffServiceAct and close this screen. Date and time choices
 * live in static fields that the nested picker fragments also read, and choiceCalendar is built
 * once all five parts are set. loadData switches panels through views found in initViews, so
 * initViews must run first.
 */
package com.velvibex.cs.ui.issues;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnItemDel;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BaseBindPActivity;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.config.CSConfig;
import com.velvibex.cs.custom.BigPicLookDialog;
import com.velvibex.cs.custom.notify.MsgDialog;
import com.velvibex.cs.repository.http.poll.OnProblemInfoQueriedCallback;
import com.velvibex.cs.repository.http.poll.QueryUsersProblemPoll;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.tools.luban.OnCompressListener;
import com.velvibex.cs.tools.matisse.Matisse;
import com.velvibex.cs.tools.matisse.MimeType;
import com.velvibex.cs.tools.matisse.engine.impl.GlideEngine;
import com.velvibex.cs.ui.adapter.PicsUploadRVAdapter;
import com.velvibex.cs.ui.staffservice.StaffServiceAct;
import com.velvibex.cs.utils.ImageU;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the view for IssuesSubmitP: the presenter calls back onSubmitSuccess, which flips the
 * screen from the form to the polling result panel.
 */
public class IssuesSubmitAct extends BaseBindPActivity implements IssuesSubmitView {
    /**
     * Request code passed to the gallery; onActivityResult uses it to tell gallery results apart
     * from results it forwards to androidPermissionRequest.
     */
    private static final int CODE_GALLERY_REQUEST = 0x1389;

    private LinearLayout ll_mts_cs_title_back;
    private TextView tv_mts_cs_title_back_name;

    private NestedScrollView sv_mts_cs_issues_submit;
    private LinearLayout ll_mts_cs_issues_submit;
    private EditText edt_mts_cs_issues_content;
    private TextView tv_mts_cs_issues_content_count;
    private LinearLayout ll_mts_cs_upload_pics;
    private RecyclerView rv_mts_cs_pre_upload_pics;
    private Button btn_mts_cs_submit;
    private FrameLayout fl_mts_cs_submit_result;
    private TextView tv_mts_cs_submit_result;

    private Button btn_mts_cs_choice_date, btn_mts_cs_choice_time;
    /**
     * Static, so it outlives any one instance of this screen. Only the picker callbacks write it,
     * and only when year, month, day, hour and minute are all set; submission reads it after
     * checking that both picker buttons show text.
     */
    private static Calendar choiceCalendar = Calendar.getInstance();
    /**
     * -1 means "not chosen yet". choiceMonth holds a 1-based month, so checks treat any value of 0
     * or below as unset. These fields are static so the static picker fragments can read them to
     * preset their dialogs.
     */
    private static int choiceYear = -1;
    private static int choiceMonth = -1;
    private static int choiceDay = -1;
    private static int choiceHourOfDay = -1;
    private static int choiceMinute = -1;

    private EditText edt_mts_cs_issues_step;
    private TextView tv_mts_cs_issues_step_count;

    private IssuesSubmitP issuesSubmitP;
    private AndroidPermissionRequest androidPermissionRequest;
    /**
     * Absolute paths of compressed images waiting to be uploaded. The adapter is built on this
     * same list instance, so every change here must be followed by notifyDataSetChanged. The
     * upload click handler and maxSelectable together keep it at three entries or fewer.
     */
    private List<String> picPreUpPathList = new ArrayList<>();
    private PicsUploadRVAdapter picsUploadRVAdapter;

    private MsgDialog msgDialog;
    private BigPicLookDialog bigPicLookDialog;

    /**
     * Created lazily by isShowResult(true). It is released in onStop and started again in
     * onRestart, and only isShowResult(false) sets it back to null.
     */
    private QueryUsersProblemPoll queryUsersProblemPoll;
    /**
     * Set from the launching intent's "problem_info" extra; when non-null, loadData opens the
     * screen straight into the result panel instead of the form.
     */
    private ProblemInfo problemInfo;

    /**
     * The cast two lines down requires the context to be an Activity; any other Context type
     * throws ClassCastException after the start request has been sent.
     */
    public static void startShow(@NonNull Context context) {
        Intent intent = new Intent(context, IssuesSubmitAct.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public BasePresenter initPresenter() {
        // Kept with its concrete type because load, submit and releaseUpload are called on it
        // directly.
        issuesSubmitP = new IssuesSubmitP();
        return issuesSubmitP;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_cs_act_issues_submit);
    }

    @Override
    public void initViews() {
        ll_mts_cs_title_back = findViewById(R.id.ll_mts_cs_title_back);
        tv_mts_cs_title_back_name = findViewById(R.id.tv_mts_cs_title_back_name);

        sv_mts_cs_issues_submit = findViewById(R.id.sv_mts_cs_issues_submit);
        ll_mts_cs_issues_submit = findViewById(R.id.ll_mts_cs_issues_submit);
        edt_mts_cs_issues_content = findViewById(R.id.edt_mts_cs_issues_content);
        tv_mts_cs_issues_content_count = findViewById(R.id.tv_mts_cs_issues_content_count);
        ll_mts_cs_upload_pics = findViewById(R.id.ll_mts_cs_upload_pics);
        rv_mts_cs_pre_upload_pics = findViewById(R.id.rv_mts_cs_pre_upload_pics);
        btn_mts_cs_submit = findViewById(R.id.btn_mts_cs_submit);
        fl_mts_cs_submit_result = findViewById(R.id.fl_mts_cs_submit_result);
        tv_mts_cs_submit_result = findViewById(R.id.tv_mts_cs_submit_result);

        btn_mts_cs_choice_date = findViewById(R.id.btn_mts_cs_choice_date);
        btn_mts_cs_choice_time = findViewById(R.id.btn_mts_cs_choice_time);

        edt_mts_cs_issues_step = findViewById(R.id.edt_mts_cs_issues_step);
        tv_mts_cs_issues_step_count = findViewById(R.id.tv_mts_cs_issues_step_count);

        tv_mts_cs_title_back_name.setText(String.format(getString(R.string.mts_cs_title_x_game_cs_center),
                CSLib.getInstance().getGameName()));

        // The third argument reverses the horizontal layout, so the first path in the list is
        // drawn at the row's end side rather than its start.
        rv_mts_cs_pre_upload_pics.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        //加了这个为了适配NestedScrollView嵌套一个RecyclerView导致滑动卡顿的问题。
        rv_mts_cs_pre_upload_pics.setNestedScrollingEnabled(false);
        rv_mts_cs_pre_upload_pics.setHasFixedSize(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setViewsEvent() {
        ll_mts_cs_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onBackPressed();
            }
        });

        // While the finger is down or moving, the scroll view parent is told not to intercept, so
        // a long multi-line description scrolls inside the EditText instead of moving the page.
        // Interception is allowed again on release. Returning false leaves normal EditText touch
        // handling intact.
        edt_mts_cs_issues_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                return false;
            }
        });
        edt_mts_cs_issues_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before any truncation. The setText below fires this callback again with
                // exactly 999 characters, and that nested call updates the counter. For example,
                // pasting to reach 1005 characters shows the notice, cuts the text to 999, and the
                // re-entrant call writes "999/999".
                judgeBtnIsCanClick();
                if (charSequence.length() <= 999) {
                    tv_mts_cs_issues_content_count.setText(charSequence.length() + "/999");
                } else {
                    showInputLimitNotice();
                    edt_mts_cs_issues_content.setText(charSequence.subSequence(0, 999));
                    // setText puts the cursor back at the start, so it is moved to the end of the
                    // truncated text.
                    edt_mts_cs_issues_content.setSelection(edt_mts_cs_issues_content.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        OnDateSetListener dateSetListener = new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                LogU.d("DatePickerDialog onDateSet year = %d ; month = %d ; day = %d", year, month, day);
                // +1 because January is zero.
                choiceYear = year;
                choiceMonth = month + 1;
                choiceDay = day;
                btn_mts_cs_choice_date.setText(choiceYear + "-" + (choiceMonth < 10 ? "0" + choiceMonth : choiceMonth)
                        + "-" + (choiceDay < 10 ? "0" + choiceDay : choiceDay));
                // choiceMonth > 0 is the unset test because the month is stored 1-based. Whichever
                // picker is confirmed second fills in the calendar, with seconds fixed at 0.
                if (choiceYear != -1 && choiceMonth > 0
                        && choiceDay != -1 && choiceHourOfDay != -1 && choiceMinute != -1) {
                    // Turns the stored month back into Calendar's zero-based month. Picking March,
                    // the dialog gives 2, the field stores 3, and 2 is passed here.
                    choiceCalendar.set(choiceYear, choiceMonth - 1, choiceDay, choiceHourOfDay, choiceMinute, 0);
                }
                judgeBtnIsCanClick();
            }
        };
        // One fragment instance is reused for every tap. The tag used with show must match the tag
        // used in the lookup below.
        final DatePickerFragment datePickerFragment = new DatePickerFragment(dateSetListener);
        // A picker the system brought back with the recreated screen answers to this screen too.
        DatePickerFragment restoredDatePicker = (DatePickerFragment) getSupportFragmentManager().findFragmentByTag("issuesDatePicker");
        // The system rebuilds a restored picker through the no-argument constructor, so its
        // listener is null until it is reattached here. Without this, a date chosen after rotation
        // would be dropped.
        if (restoredDatePicker != null) {
            restoredDatePicker.onDateSetListener = dateSetListener;
        }
        btn_mts_cs_choice_date.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                datePickerFragment.show(getSupportFragmentManager(), "issuesDatePicker");
            }
        });

        OnTimeSetListener timeSetListener = new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                LogU.d("TimePickerDialog onTimeSet hourOfDay = %d ; minute = %d", hourOfDay, minute);
                choiceHourOfDay = hourOfDay;
                choiceMinute = minute;
                btn_mts_cs_choice_time.setText((choiceHourOfDay < 10 ? "0" + choiceHourOfDay : choiceHourOfDay) +
                        ":" + (choiceMinute < 10 ? "0" + choiceMinute : choiceMinute));
                // Same completeness check as the date callback, so choosing the time first and the
                // date second also fills the calendar.
                if (choiceYear != -1 && choiceMonth > 0
                        && choiceDay != -1 && choiceHourOfDay != -1 && choiceMinute != -1) {
                    choiceCalendar.set(choiceYear, choiceMonth - 1, choiceDay, choiceHourOfDay, choiceMinute, 0);
                }
                judgeBtnIsCanClick();
            }
        };
        final TimePickerFragment timePickerFragment = new TimePickerFragment(timeSetListener);
        // Reattaches the listener to a time picker the system restored with the screen, for the
        // same reason as the date picker above.
        TimePickerFragment restoredTimePicker = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("issuesTimePicker");
        if (restoredTimePicker != null) {
            restoredTimePicker.onTimeSetListener = timeSetListener;
        }
        btn_mts_cs_choice_time.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                timePickerFragment.show(getSupportFragmentManager(), "issuesTimePicker");
            }
        });

        // Gives the steps field the same in-field scrolling behaviour as the description field.
        edt_mts_cs_issues_step.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                return false;
            }
        });
        edt_mts_cs_issues_step.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same 999-character cap and re-entrant counter update as the description field.
                judgeBtnIsCanClick();
                if (charSequence.length() <= 999) {
                    tv_mts_cs_issues_step_count.setText(charSequence.length() + "/999");
                } else {
                    showInputLimitNotice();
                    edt_mts_cs_issues_step.setText(charSequence.subSequence(0, 999));
                    edt_mts_cs_issues_step.setSelection(edt_mts_cs_issues_step.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ll_mts_cs_upload_pics.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // With three images already attached, only a notice is shown. Otherwise the
                // gallery allows 3 minus the current count; with one image attached, for example,
                // it allows two more.
                if (picPreUpPathList.size() == 3) {
                    new MsgDialog(IssuesSubmitAct.this).
                            show(getString(R.string.mts_cs_select_pic_limit_notice));
                    return;
                }
                // androidPermissionRequest is created in loadData; if it is still null, the tap is
                // only logged.
                if (androidPermissionRequest != null) {
                    final String[] permissionArr = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    };
                    // Only onTotalSuccess opens the gallery. If any permission is refused,
                    // onPartFailed runs and nothing else happens.
                    androidPermissionRequest.requestNecessaryPermissionArr(IssuesSubmitAct.this, permissionArr,
                            new AndroidPermissionRequest.OnPermissionResult() {
                                @Override
                                public void onTotalSuccess() {
                                    // JPEG and PNG only, without camera capture. The selection
                                    // comes back to onActivityResult under CODE_GALLERY_REQUEST.
                                    Matisse.from(IssuesSubmitAct.this)
                                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                                            .countable(true)
                                            .maxSelectable(3 - picPreUpPathList.size())
                                            .capture(false)
                                            .showSingleMediaType(true)
                                            .originalEnable(false)
                                            .autoHideToolbarOnSingleTap(true)
                                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                            .thumbnailScale(0.5f)
                                            .imageEngine(new GlideEngine())
                                            .theme(R.style.Matisse_Dracula)
                                            .forResult(CODE_GALLERY_REQUEST);
                                }

                                @Override
                                public void onPartFailed(@NonNull String[] permissionYesArr, @NonNull String[] permissionNoArr) {
                                }
                            });
                } else {
                    LogU.e("AndroidPermissionRequest object is null!!!");
                }
            }
        });

        btn_mts_cs_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Checks run in order: description, then both picker button texts, then steps. The
                // first failure shows a message and stops, so the presenter receives only complete
                // reports.
                String problem = edt_mts_cs_issues_content.getText().toString();
                if (StringU.isNullOrEmpty(problem)) {
                    new MsgDialog(IssuesSubmitAct.this).
                            show(getString(R.string.mts_cs_please_input_problem));
                    return;
                }
                if (StringU.isNullOrEmpty(btn_mts_cs_choice_date.getText().toString())
                        || StringU.isNullOrEmpty(btn_mts_cs_choice_time.getText().toString())) {
                    new MsgDialog(IssuesSubmitAct.this).
                            show(getString(R.string.mts_cs_submit_issues_time_null_notice));
                    return;
                }
                // Converts to whole seconds, and the integer division drops any milliseconds left
                // in the calendar; for example, 90,500 ms becomes 90.
                final long happenTimeS = choiceCalendar.getTimeInMillis() / 1000L;
                LogU.d("choiceCalendar = " + choiceCalendar.toString() + " ; happenTimeS = " + happenTimeS);
                String step = edt_mts_cs_issues_step.getText().toString();
                if (StringU.isNullOrEmpty(step)) {
                    new MsgDialog(IssuesSubmitAct.this).
                            show(getString(R.string.mts_cs_submit_issues_step_null_notice));
                    return;
                }
                // Passes the live path list, not a copy; removing a thumbnail while an upload is
                // in progress changes the same list.
                issuesSubmitP.submit(problem, happenTimeS, step, picPreUpPathList);
            }
        });

        // Tapping empty space in the form hides the soft keyboard for whichever view currently has
        // focus.
        ll_mts_cs_issues_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Changes only the submit button's background to signal readiness. The button stays clickable
     * either way, and its click handler repeats the checks itself.
     */
    private void judgeBtnIsCanClick() {
        if (StringU.isNotNullOrEmpty(edt_mts_cs_issues_content.getText().toString())
                && StringU.isNotNullOrEmpty(edt_mts_cs_issues_step.getText().toString())
                && StringU.isNotNullOrEmpty(btn_mts_cs_choice_date.getText().toString())
                && StringU.isNotNullOrEmpty(btn_mts_cs_choice_time.getText().toString())) {
            btn_mts_cs_submit.setBackgroundResource(R.drawable.mts_cs_gray_dark_radius_05_selector);
        } else {
            btn_mts_cs_submit.setBackgroundResource(R.drawable.mts_cs_gray_radius_05);
        }
    }

    /**
     * Reuses one lazily created dialog, so repeated over-limit input does not create a new dialog
     * each time.
     */
    private void showInputLimitNotice() {
        if (msgDialog == null) {
            msgDialog = new MsgDialog(this);
        }
        msgDialog.show(String.format(getString(R.string.mts_cs_msg_content_input_limit), 999));
    }

    @Override
    public void loadData() {
        issuesSubmitP.load();

        // Reads the same "problem_info" key that is put on the intent that opens StaffServiceAct.
        Serializable serializable = getIntent().getSerializableExtra("problem_info");
        if (serializable != null) {
            problemInfo = (ProblemInfo) serializable;
        }

        // The dialog texts are set before any permission request, so they are in place by the time
        // a request can happen.
        androidPermissionRequest = new AndroidPermissionRequest();
        androidPermissionRequest.setDialogMsg(getString(R.string.mt_cs_permission_notice_content));
        androidPermissionRequest.setDialogTitle(getString(R.string.mt_cs_permission_notice_title));
        androidPermissionRequest.setDialogBtnOK(getString(R.string.mt_cs_permission_notice_btn_ok));
        androidPermissionRequest.setDialogBtnCancel(getString(R.string.mt_cs_permission_notice_btn_cancel));

        // Builds the adapter here; addPicInList builds it as well if a gallery result arrives
        // while it is still null.
        initRecyclerView();
        bigPicLookDialog = new BigPicLookDialog(this);
        bigPicLookDialog.setOnDialogClick(new BigPicLookDialog.OnDialogClick() {
            @Override
            public void onCancel() {
                //DO NOTHING
            }
        });

        // With an incoming problem, the form is skipped and polling starts. Otherwise the form is
        // shown and any existing poll is released.
        isShowResult(problemInfo != null);
    }

    private void initRecyclerView() {
        // The adapter holds the same list instance as picPreUpPathList, which is why removals and
        // additions only need a notify afterwards.
        picsUploadRVAdapter = new PicsUploadRVAdapter(IssuesSubmitAct.this, picPreUpPathList);
        picsUploadRVAdapter.setOnItemClick(new OnItemClick<String>() {
            @Override
            public void onClick(int position, View view, String item) {
                if (bigPicLookDialog != null) {
                    bigPicLookDialog.show(item);
                }
            }
        });
        picsUploadRVAdapter.setOnItemDel(new OnItemDel<String>() {
            @Override
            public void onDel(int position, View view, String item) {
                // Removes by value, so the first entry with an equal path goes, not necessarily
                // the tapped position.
                picPreUpPathList.remove(item);
                picsUploadRVAdapter.notifyDataSetChanged();
            }
        });
        rv_mts_cs_pre_upload_pics.setAdapter(picsUploadRVAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (androidPermissionRequest != null) {
            // Permission results are routed to the helper so it can finish the pending request and
            // call onTotalSuccess or onPartFailed.
            androidPermissionRequest.onRequestPermissionsResult(IssuesSubmitAct.this, requestCode, permissions, grantResults);
        } else {
            LogU.e("AndroidPermissionRequest object is null!!!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery does not match here, so it falls through to the permission helper
        // together with every other request code.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<String> pathList = Matisse.obtainPathResult(data);

                // Compressed copies are written to the CS pics folder. onSuccess adds the
                // compressed file's path, not the original's. On a failure the error is only
                // logged and that image is not added.
                ImageU.compressImg(IssuesSubmitAct.this,
                        CSConfig.getCsPicsFolder(IssuesSubmitAct.this), pathList,
                        new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File targetFile) {
                                LogU.d("Luban compressImg onSuccess -- targetFile = " + targetFile.getAbsolutePath());
                                addPicInList(targetFile);
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogU.e("Luban compressImg onError : " + e.getMessage());
                            }
                        });
            }
        } else {
            if (androidPermissionRequest != null) {
                androidPermissionRequest.onActivityResult(IssuesSubmitAct.this, requestCode, resultCode, data);
            } else {
                LogU.e("AndroidPermissionRequest object is null!!!");
            }
        }
    }

    /**
     * Adds the path and notifies the adapter, creating the adapter first if loadData has not yet
     * built it.
     */
    private void addPicInList(File file) {
        picPreUpPathList.add(file.getAbsolutePath());
        if (picsUploadRVAdapter == null) {
            initRecyclerView();
        }
        picsUploadRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubmitSuccess(long problemId) {
        // The returned problemId is not used here; the poll queries the problem on its own.
        isShowResult(true);
    }

    private void isShowResult(boolean isShowResult) {
        if (isShowResult) {
            sv_mts_cs_issues_submit.setVisibility(View.GONE);
            fl_mts_cs_submit_result.setVisibility(View.VISIBLE);

            // The poll object is built once; later calls only call start on the existing instance.
            if (queryUsersProblemPoll == null) {
                queryUsersProblemPoll = new QueryUsersProblemPoll(this, new OnProblemInfoQueriedCallback() {
                    @Override
                    public void onSuccess(ProblemInfo problemInfo) {
                        // Each of the three callbacks calls checkChangeGetProblemInfoPollRule
                        // first, whatever the outcome. The parameter shadows the problemInfo
                        // field, so the field is not updated.
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                        if (problemInfo != null) {
                            // Status 0 returns without releasing the poll. Status 3 with a
                            // non-zero score also returns. Status 2 releases the poll and shows a
                            // notice. Any other status, including 3 with a score of 0, opens
                            // StaffServiceAct.
                            if (problemInfo.getStatus() == 0) {
                                return;
                            }
                            problemInfo.getStatus();
                            if (problemInfo.getStatus() == 3 && problemInfo.getScore() != 0) {
                                return;
                            }
                            if (problemInfo.getStatus() == 2) {// 问题被拒绝
                                if (queryUsersProblemPoll != null) {
                                    LogU.d("queryUsersProblemPoll release");
                                    queryUsersProblemPoll.release();
                                }
                                // The notice closes after DURATION_MEDIUM, and its cancel listener
                                // then goes back from this screen.
                                new MsgDialog(IssuesSubmitAct.this).setDurationMillis(MsgDialog.DURATION_MEDIUM). // 延迟4秒后消失
                                        show(getString(R.string.mts_cs_your_problem_is_rejected)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        onBackPressed();
                                    }
                                });
                                return;
                            }
                            // 跳转到对话页面
                            startActivity(new Intent(IssuesSubmitAct.this, StaffServiceAct.class).
                                    putExtra("problem_info", problemInfo));
                            // Finishing means that going back from the staff chat screen does not
                            // return to this result panel.
                            finish();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure, only the rule check runs; the screen stays on the result
                        // panel.
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                    }

                    @Override
                    public void onNetConnectFail(String msg) {
                        if (queryUsersProblemPoll != null) {
                            queryUsersProblemPoll.checkChangeGetProblemInfoPollRule();
                        }
                    }
                });
                queryUsersProblemPoll.start();
            } else {
                queryUsersProblemPoll.start();
            }
        } else {
            // Nulling the poll after release means the next isShowResult(true) builds a new poll
            // with a fresh callback.
            if (queryUsersProblemPoll != null) {
                queryUsersProblemPoll.release();
                queryUsersProblemPoll = null;
            }
            sv_mts_cs_issues_submit.setVisibility(View.VISIBLE);
            fl_mts_cs_submit_result.setVisibility(View.GONE);
        }
    }

    /**
     * Static nested class so the fragment manager can recreate it after a configuration change;
     * that recreation calls the no-argument constructor below.
     */
    public static class DatePickerFragment extends DialogFragment {

        private OnDateSetListener onDateSetListener;

        public DatePickerFragment(OnDateSetListener onDateSetListener) {
            this.onDateSetListener = onDateSetListener;
        }

        /**
         * Used when the system recreates the fragment; the listener stays null until setViewsEvent
         * reattaches it by tag.
         */
        public DatePickerFragment() {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default when nothing has been chosen yet
            final Calendar c = Calendar.getInstance();
            // Unset fields fall back to today's date. choiceMonth is stored 1-based, so 1 is
            // subtracted for the dialog; a stored 12 opens on December, index 11.
            int year = choiceYear == -1 ? c.get(Calendar.YEAR) : choiceYear;
            int month = choiceMonth <= 0 ? c.get(Calendar.MONTH) : choiceMonth - 1;
            int day = choiceDay == -1 ? c.get(Calendar.DAY_OF_MONTH) : choiceDay;
            LogU.d("DatePickerDialog onCreateDialog year = %d ; month = %d ; day = %d", year, month, day);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, onDateSetListener, year, month, day);
        }
    }

    /**
     * Same recreation rules as DatePickerFragment: static nested, with a no-argument constructor
     * and a listener reattached by the activity.
     */
    public static class TimePickerFragment extends DialogFragment {

        private OnTimeSetListener onTimeSetListener;

        public TimePickerFragment(OnTimeSetListener onTimeSetListener) {
            this.onTimeSetListener = onTimeSetListener;
        }

        public TimePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default when nothing has been chosen yet
            final Calendar c = Calendar.getInstance();
            // Unset fields fall back to the current hour and minute. The dialog uses the device's
            // 12- or 24-hour setting.
            int hour = choiceHourOfDay == -1 ? c.get(Calendar.HOUR_OF_DAY) : choiceHourOfDay;
            int minute = choiceMinute == -1 ? c.get(Calendar.MINUTE) : choiceMinute;
            LogU.d("TimePickerDialog onCreateDialog hour = %d ; minute = %d", hour, minute);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, onTimeSetListener, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the poll that onStop released. The object is kept across stop, so start must
        // work again on a released instance.
        if (queryUsersProblemPoll != null) {
            LogU.d("queryUsersProblemPoll restart");
            queryUsersProblemPoll.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the screen is not visible but keeps the reference, so onRestart can
        // resume it.
        if (queryUsersProblemPoll != null) {
            LogU.d("queryUsersProblemPoll release");
            queryUsersProblemPoll.release();
        }
    }

    @Override
    public void onDestroy() {
        // 释放
        if (issuesSubmitP != null) {
            LogU.d("AliYun oss release");
            // Releases the presenter's upload resources before the base class tears the activity
            // down.
            issuesSubmitP.releaseUpload();
        }
        super.onDestroy();
    }
}
