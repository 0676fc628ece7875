/*
 * Row for one discussion post, inflated from course_discuss_jskf_item and filled once in the
 * constructor from PostsInfo. It shows the HTML-stripped title, the reply and view counts, the
 * last replier and time, and the author and creation time.
 */
package elearning.view.page.component;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.entity.PostsInfo;

public class ElementDiscussJSKFView extends RelativeLayout {
  public TextView tv_post_theme;
  public TextView tv_post_lastPost;
  public TextView tv_post_lastPost_time;
  public TextView tv_post_viewcount;

  public TextView tv_post_createPost;
  public TextView tv_post_createPost_time;

  public PostsInfo postsInfo;

  public ElementDiscussJSKFView(Context context, PostsInfo postsInfo, int index) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.course_discuss_jskf_item, this);
    tv_post_theme = (TextView) findViewById(R.id.tv_post_theme);
    tv_post_viewcount = (TextView) findViewById(R.id.view_reply);
    tv_post_lastPost = (TextView) findViewById(R.id.last_post_name);
    tv_post_lastPost_time = (TextView) findViewById(R.id.last_post_time);
    tv_post_createPost = (TextView) findViewById(R.id.tv_post_createPost);
    tv_post_createPost_time = (TextView) findViewById(R.id.tv_post_create_time);
    tv_post_theme.setText(Html.fromHtml(postsInfo.title).toString().trim());
    // Combines both counts into one label, so reNum 3 and click 40 give "回复:3/查看:40".
    tv_post_viewcount.setText("回复:" + postsInfo.reNum + "/查看:" + postsInfo.click);
    tv_post_lastPost.setText("最后回复：" + postsInfo.lastReplyName);
    // The last-reply and creation times are shown exactly as the server strings, with no date
    // conversion.
    tv_post_lastPost_time.setText(postsInfo.lastReplyTime);
    tv_post_createPost.setText("作者：" + postsInfo.postName);
    tv_post_createPost_time.setText(postsInfo.createdTime);
  }
}
