/*
 * List row for a discussion post, inflated from course_discuss_item and filled once in the
 * constructor. It shows the HTML-stripped title, the reply count, the poster name and a time.
 * Three icons are shown or hidden by isTop, isNew, and whether the post body looks like it
 * contains an image.
 */
package elearning.view.page.component;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.entity.PostsInfo;
import elearning.util.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementDiscussView extends RelativeLayout {
  public TextView tv_post_theme;
  public TextView tv_post_lastPost;
  public TextView tv_post_lastPost_time;
  public TextView tv_post_viewcount;

  public PostsInfo postsInfo;

  public ImageView IV_post_ontop;
  public ImageView IV_post_ICON;
  public ImageView IV_post_replay;

  public ElementDiscussView(Context context, PostsInfo postsInfo, int index) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.course_discuss_item, this);
    tv_post_theme = (TextView) findViewById(R.id.tv_post_theme);
    tv_post_viewcount = (TextView) findViewById(R.id.tv_post_viewcount);
    tv_post_lastPost = (TextView) findViewById(R.id.tv_post_lastPost);
    tv_post_lastPost_time = (TextView) findViewById(R.id.tv_post_lastPost_time);
    IV_post_ontop = (ImageView) findViewById(R.id.IV_post_ontop);
    IV_post_ICON = (ImageView) findViewById(R.id.IV_post_ICON);
    IV_post_replay = (ImageView) findViewById(R.id.IV_post_replay);

    tv_post_theme.setText(Html.fromHtml(postsInfo.title).toString().trim());
    tv_post_viewcount.setText("回复:" + postsInfo.reNum);

    tv_post_lastPost.setText(postsInfo.postName);
    // The time label's content depends on school type. ZSDX shows the raw creation time, and every
    // other type shows the last reply time converted to a date without time.
    if (App.schoolType == App.SchoolType.ZSDX) {
      tv_post_lastPost_time.setText(postsInfo.createdTime);
    } else {
      tv_post_lastPost_time.setText(
          DateUtil.getDateFromMillis(DateUtil.transServerData2Long(postsInfo.lastReplyTime)));
    }

    boolean isOnTop = postsInfo.isTop;
    if (isOnTop) {
      IV_post_ontop.setVisibility(View.VISIBLE);
    } else {
      IV_post_ontop.setVisibility(View.GONE);
    }

    boolean isNew = postsInfo.isNew;
    if (isNew) {
      IV_post_replay.setVisibility(View.VISIBLE);
    } else {
      IV_post_replay.setVisibility(View.GONE);
    }

    // The picture icon is decided from the raw HTML in the datail field.
    boolean isHavaPic = IsHavaPic(postsInfo.datail);
    if (isHavaPic) {
      IV_post_ICON.setVisibility(View.VISIBLE);
    } else {
      IV_post_ICON.setVisibility(View.GONE);
    }
  }

  /**
   * Returns true when the body contains both "<img" and "src" anywhere, not necessarily in the
   * same tag. For example, "<img alt=x> ... src" gives true, while "<img>" alone gives false. Both
   * patterns are literal text, so each search is a plain substring check. body must be non-null,
   * because the matcher reads it.
   */
  private static boolean IsHavaPic(String body) {
    String regExp_img = "<img";
    Pattern p_img = Pattern.compile(regExp_img);
    Matcher m_img = p_img.matcher(body);
    boolean result_img = m_img.find();
    String regExp_src = "src";
    Pattern p_src = Pattern.compile(regExp_src);
    Matcher m_src = p_src.matcher(body);
    boolean result_src = m_src.find();
    return result_img && result_src;
  }
}
