/*
 * Teacher-evaluation form made of a 0–100 rating bar and a comment box, filled from
 * TeacherPJManager when the page gains focus and submitted from the title bar's right button. The
 * TeacherPJ being edited is held both in teacherPJ and as the rating bar's tag, and the rating
 * listener writes the score into that tag object. Submission runs as a ThreadProvider worker task
 * and reports back through handler messages. Message 1 means success, 2 carries the server's error
 * text, and 3 is the delayed go-back.
 */
package elearning.view.page;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.connection.ResponseInfo;
import elearning.entity.TeacherPJ;
import elearning.entity.TeacherPJManager;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.TipsViewManager;
import elearning.view.TitleBarStyle;

@SuppressLint("HandlerLeak")
public class TeacherPJPage extends Page {

    private EditText comments;
    private TextView pjscore;
    private RatingBar ratingBar;
    private TeacherPJ teacherPJ;

    public TeacherPJPage(CustomActivity activity) {
        super(activity);

        title = "教师评价";
        titleBarStyle = new TitleBarStyle(title, TitleBarStyle.RIGHT_SUBMIT, "提交");
        LayoutInflater.from(customActivity).inflate(R.layout.teacher_pj, this);

        pjscore = (TextView) findViewById(R.id.score);
        comments = (EditText) findViewById(R.id.teacher_pj_comments);

        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        // A maximum of 100 makes the progress value read as a score from 0 to 100.
        ratingBar.setMax(100);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The score is taken from the tag, so the listener updates whichever TeacherPJ
                // loadContent or loadPJContent last attached.
                TeacherPJ teacherPJ = (TeacherPJ) ratingBar.getTag();
                ratingBar.getProgress();
                teacherPJ.score = ratingBar.getProgress();
                pjscore.setText("您给老师的评分是：" + teacherPJ.score);
            }
        });
    }

    public boolean onRightElementPressed() {
        submit();
        return true;
    }

    private void submit() {
        // The comments are copied before the checks, so the object holds them even when submission
        // stops.
        teacherPJ.comments = comments.getText().toString();
        // The checks run in order: network, a score above zero, then non-empty comments. The first
        // one that fails shows its message, and nothing is sent.
        if (!NetworkReceiver.isNetworkAvailable()) {
            ToastUtil.toast(customActivity, R.string.net_fail);
        } else if (teacherPJ.score <= 0) {
            TipsViewManager.showShortTips(customActivity, "教师评价分数不可为0!");
        } else if (teacherPJ.comments.equals("")) {
            TipsViewManager.showShortTips(customActivity, "请输入对老师的评价");
        } else {
            ThreadProvider.getInstance().scheduleTask(TeacherPJManager.class.getSimpleName(), new WorkerTask() {
                public void run() {
                    showLoadingView("正在提交信息，请稍后...");
                    // On an OK response the evaluation is also saved locally, so the next
                    // receiveFocus shows it through loadPJContent.
                    ResponseInfo responseInfo = new TeacherPJManager().submit(teacherPJ);
                    if (responseInfo.isResponseOK()) {
                        TeacherPJManager.save(customActivity, teacherPJ);
                        handler.sendEmptyMessage(1);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = responseInfo.responseString;
                        handler.sendMessage(message);
                    }
                    // The loading view is hidden after either the success message or the error
                    // message has been posted.
                    hideLoadingView();
                }


            });
        }
    }

    private Handler handler = new Handler() {

        public void dispatchMessage(Message msg) {
            // Default dispatch runs first, then the switch acts on msg.what.
            super.dispatchMessage(msg);

            switch (msg.what) {
                case 1:
                    TipsViewManager.showShortTips(customActivity, "提交成功");
                    // The success tip stays up for 800 ms before message 3 leaves the page.
                    sendEmptyMessageDelayed(3, 800);
                    break;
                case 2:
                    customActivity.showTipsDialogWithGoBack(msg.obj.toString(), TeacherPJPage.this);
                    break;
                case 3:
                    customActivity.goBackPage();
                    break;
            }
        }
    };

    private void loadContent() {
        teacherPJ = new TeacherPJ();

        ratingBar.setProgress(0);
        ratingBar.setTag(teacherPJ);
        comments.setText("");
    }

    private void loadPJContent() {
        // The tag is set before setProgress, so if the listener fires it writes into this same
        // object.
        ratingBar.setTag(teacherPJ);
        pjscore.setText("您给老师的评分是：" + teacherPJ.score);
        ratingBar.setProgress(teacherPJ.score);
        comments.setText(teacherPJ.comments);
    }

    public void receiveFocus() {
        // A null result means nothing is stored yet, so a blank evaluation is created.
        teacherPJ = new TeacherPJManager().get(customActivity);
        if (null == teacherPJ) {
            loadContent();
        } else {
            loadPJContent();
        }
    }
}
