/*
 * Guest-book list item inflated from guest_item and filled once from a Topic. It shows the asker's
 * name or an anonymous label, an avatar chosen by sex, a formatted post time, the bracketed topic
 * type with the question, and all answers joined into one text block.
 */
package elearning.view.page.component;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.entity.Topic;
import elearning.entity.TopicAsk;
import elearning.util.DateUtil;
import elearning.util.ParseDate;

public class GuestBookItemView extends ListViewItem implements View.OnClickListener {

  private ImageView iv_header;
  private TextView tv_name;
  private TextView tv_postTime;

  private TextView tv_asktype;
  private TextView tv_askcontent;

  private TextView tv_replycontent;
  private TextView tv_replyMessage;

  private Topic topic;
  private Context context;

  public GuestBookItemView(Context context, Topic topic) {
    super(context);

    this.context = context;
    this.topic = topic;

    LayoutInflater.from(context).inflate(R.layout.guest_item, this);

    initView();

    setViewValue(context);
  }

  private void initView() {
    tv_name = (TextView) findViewById(R.id.tv_name);
    iv_header = (ImageView) findViewById(R.id.iv_header);
    tv_postTime = (TextView) findViewById(R.id.tv_post_time);

    tv_asktype = (TextView) findViewById(R.id.tv_ask_type);
    tv_askcontent = (TextView) findViewById(R.id.tv_ask_content);

    tv_replycontent = (TextView) findViewById(R.id.tv_reply_content);
    tv_replyMessage = (TextView) findViewById(R.id.tv_reply);
  }

  private String translateUrl(String imgUrl) {
    // Strings starting with "/" get the fixed host prefixed, so "/a.png" becomes that host plus
    // "/a.png". Any other string is returned unchanged.
    if (imgUrl.startsWith("/")) {
      return "http://sde.school.example" + imgUrl;
    }

    return imgUrl;
  }

  @Override public void onClick(View v) {
  }


  private void setViewValue(Context context) {
    String userName = topic.ask.name;
    // A null name, the literal text "null", or an empty name all show "匿名" instead.
    if (userName == null || userName.equals("null") || userName.equals("")) {
      tv_name.setText("匿名");
    } else {
      tv_name.setText(userName);
    }

    // Sex 0 selects the female portrait, and any other value selects the default portrait.
    if (topic.ask.sex == 0) {
      iv_header.setImageResource(R.drawable.head_portrait_female);
    } else {
      iv_header.setImageResource(R.drawable.head_portrait);
    }

    // The server time string is turned into milliseconds, then a date-time string, then passed
    // through ParseDate.parse for display.
    tv_postTime.setText(
        ParseDate.parse(DateUtil.getDateTimeFromMillis(DateUtil.transServerData2Long(topic.ask.postTime))));

    // type
    tv_asktype.setTextColor(getResources().getColor(R.color.button_bule));
    tv_asktype.setTextSize(16f);
    // topicId indexes TOPIC_TYPE directly, so it must lie within that array's bounds. For example,
    // topicId 2 shows "[" + TOPIC_TYPE[2] + "]".
    tv_asktype.setText("[" + TopicAsk.TOPIC_TYPE[topic.ask.topicId] + "]");
    tv_askcontent.setText(Html.fromHtml(topic.ask.content));

    // With no answers, the reply text and its label are hidden. One answer is shown alone. Several
    // answers are HTML-stripped and joined in order with newlines, so three answers give three
    // lines.
    if (topic.answers.size() == 0) {
      tv_replycontent.setVisibility(View.GONE);
      tv_replyMessage.setVisibility(View.GONE);
    } else if (topic.answers.size() == 1) {
      tv_replycontent.setText(Html.fromHtml(topic.answers.get(0).content).toString());
    } else {
      String answerStr = Html.fromHtml(topic.answers.get(0).content).toString();
      for (int i = 1; i < topic.answers.size(); i++) {
        answerStr =
            answerStr + "\n" + Html.fromHtml(topic.answers.get(i).content).toString();
      }
      tv_replycontent.setText(answerStr);
    }
  }
}
