/*
 * Course cover tile built in code on the RelativeLayout from AbstractCourseView: a one-line title
 * pinned to the bottom, a cover image filling the space above it, and two top-right badges, a
 * study-state icon and a delete button that starts hidden. Tapping the cover calls clickAction.
 * Long-pressing toggles the delete button, and tapping that button calls showDeleteDialog.
 * bindView, course and customActivity come from the base class. showData adds the study-state
 * badge after the inherited display, and open stores the course in App before switching to the
 * course page.
 */
package elearning.view.page.component;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.view.RollProgressBar;

/**
 * 课程封面视图
 */
public class CoverCourseView extends AbstractCourseView {

  private RollProgressBar rollProgressBar;
  private ImageView studyStateIv;
  private ImageView deleteIv;

  public CoverCourseView(final CustomActivity activity) {
    super(activity);


    setBackgroundResource(R.drawable.rounded_edittext_unfoucesed);
    //课程名称
    RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    l2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    TextView titleTv = new TextView(activity);
    // The title needs an id so that the cover's ABOVE rule further down has a view to anchor to.
    titleTv.setId(1);
    titleTv.setGravity(Gravity.CENTER);
    titleTv.setTextColor(getResources().getColor(R.color.semester_book_name_color));
    titleTv.setSingleLine(true);
    titleTv.setEllipsize(TextUtils.TruncateAt.END);
    addView(titleTv, l2);
    //课程封面
    RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    int m = 10;
    // Margins are in pixels: 10 on the left, top and right, and 0 at the bottom, so the cover sits
    // directly on the title.
    l1.setMargins(m, m, m, 0);
    l1.addRule(RelativeLayout.CENTER_HORIZONTAL);
    l1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // Together with ALIGN_PARENT_TOP, this stretches the cover from the top margin down to the
    // title's top edge.
    l1.addRule(RelativeLayout.ABOVE, titleTv.getId());
    ImageView coverIv = new ImageView(activity);
    coverIv.setScaleType(ImageView.ScaleType.FIT_XY);
    addView(coverIv, l1);
    //长按显示删除图标，点击打开课程
    coverIv.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        showDeleteView();
        // Returning true consumes the long press, so the cover's click listener does not also fire
        // and open the course.
        return true;
      }
    });
    coverIv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        clickAction();
      }
    });
    //学习状态
    RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    l3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    l3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    studyStateIv = new ImageView(activity);
    studyStateIv.setClickable(false);
    addView(studyStateIv, l3);
    //删除
    RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Same top-right anchor as studyStateIv. Because it is added later, the delete icon draws over
    // the badge when visible.
    l4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    l4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    deleteIv = new ImageView(activity);
    deleteIv.setImageResource(R.drawable.cover_delete);
    deleteIv.setVisibility(View.GONE);
    deleteIv.setClickable(true);
    addView(deleteIv, l4);
    deleteIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDeleteDialog();
      }
    });
    // 数据
    this.bindView(titleTv, coverIv);
  }

  @Override public void showData() {
    super.showData();
    this.showStudyState();
  }

  /**
   * 显示学习状态
   */
  public void showStudyState() {
    // Status codes 0 to 5 each select an icon, and the badge is then made visible. Any other value
    // hides the badge and returns early, skipping the VISIBLE call below. For example, status 7
    // leaves the badge GONE.
    switch (course.studyStatus) {
      case 0:
        studyStateIv.setImageResource(R.drawable.study_status_unknow);
        break;
      case 1:
        studyStateIv.setImageResource(R.drawable.study_status_unstudy);
        break;
      case 2:
        studyStateIv.setImageResource(R.drawable.study_status_studying);
        break;
      case 3:
        studyStateIv.setImageResource(R.drawable.study_status_pass);
        break;
      case 4:
        studyStateIv.setImageResource(R.drawable.study_status_unpass);
        break;
      case 5:
        studyStateIv.setImageResource(R.drawable.study_status_studyed);
        break;
      default:
        studyStateIv.setVisibility(View.GONE);
        return;
    }
    studyStateIv.setVisibility(View.VISIBLE);
  }

  /**
   * 显示进度条
   */
  @Override public void showLoadingState() {
    // The progress bar is created on the first call only and covers the whole tile. It is added
    // last, so it draws over the other children, and later calls reuse it.
    if (rollProgressBar == null) {
      rollProgressBar = new RollProgressBar(customActivity);
      RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      addView(rollProgressBar, l);
    }
    rollProgressBar.show();
  }

  @Override public void hideLoadingState() {
    // Calling this before any loading state was shown does nothing, because the bar does not exist
    // yet.
    if (rollProgressBar != null) {
      rollProgressBar.hide();
    }
  }

  /**
   * 隐藏删除视图
   */
  @Override public void hideDeleteView() {
    deleteIv.setVisibility(View.GONE);
  }

  /**
   * 显示删除视图
   */
  @Override
  public void showDeleteView() {
    // The delete icon toggles only when course.resources is non-null. With null resources a long
    // press changes nothing visible, while hideDeleteView hides the icon unconditionally.
    if (course.resources != null) {
      deleteIv.setVisibility(deleteIv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }

  @Override public void open() {
    // The shared course data is cleared and App.currentCourse set before openNewPage runs, so this
    // course is already in place when the page opens.
    App.clearCourseDate();
    App.currentCourse = this.course;
    customActivity.openNewPage(CoursePageId.COURSE);
  }
}
