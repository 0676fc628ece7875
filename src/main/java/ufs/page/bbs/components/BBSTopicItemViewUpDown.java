/*
 * A list row for a reply showing sender, time, a main-post or follow-up label, the text, and up
 * and down vote counts with two tappable icons. The constructor inflates the layout, finds the
 * views and fills them from the reply, including its stored UpDown counts. Tapping an icon sends
 * the vote on a worker thread; the returned counts, or null on failure, come back as a message to
 * the handler, which updates the counts and greys the tapped icon, or shows an error toast.
 */
package ufs.page.bbs.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.connection.ResponseError;
import elearning.util.DateUtil;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.page.component.ListViewItem;

import ufs.entity.bbs.BBSTopicUFS;
import ufs.entity.bbs.BBSUpDownManager;
import ufs.entity.bbs.BBSUpDownUFS;

//BBS详细里主贴里listView下item里顶贴踩贴的相关操作
public class BBSTopicItemViewUpDown extends ListViewItem implements
        View.OnClickListener {
    /**
     * Kept for the background vote request and for toasts shown by the handler.
     */
    private Context context;
    private BBSTopicUFS.BBSReply bbsReply;
    private TextView tv_postsender;// 发帖人
    private TextView tv_postsend_time;// 发帖时间
    private TextView tv_post_sign;// 贴子标志，主贴，跟贴或者顶贴踩贴标志
    private TextView contentontainer;// 内容
    private TextView TV_down_count;
    private TextView TV_up_count;
    private ImageView IV_down;
    private ImageView IV_up;

    public BBSTopicItemViewUpDown ( Context context,
                                    BBSTopicUFS.BBSReply bbsTopic,
                                    int num ) {
        super( context );
        this.context = context;

        bbsReply = bbsTopic;
        LayoutInflater.from( context )
                      .inflate( R.layout.bbs_topic_item_praise ,
                                this );
        initView( );
        setViewValue( context,
                      num );
    }

    private void initView ( ) {
        tv_postsender = ( TextView )findViewById( R.id.praise_tv_postsender );
        tv_postsend_time = ( TextView )findViewById( R.id.praise_tv_time );
        tv_post_sign = ( TextView )findViewById( R.id.praise_tv_sign );
        contentontainer = ( TextView )findViewById( R.id.praise_tv_content );
        TV_down_count = ( TextView )findViewById( R.id.TV_down_count );
        TV_up_count = ( TextView )findViewById( R.id.TV_up_count );
        IV_down = ( ImageView )findViewById( R.id.IV_down );
        IV_up = ( ImageView )findViewById( R.id.IV_up );
        IV_down.setOnClickListener( this );
        IV_up.setOnClickListener( this );
    }

    @Override
    public void onClick ( View v ) {
        // Only the two icons register this listener, so any id other than IV_down counts as the up
        // icon.
        final int up = v.getId( ) == R.id.IV_down ? 0 : 1;// 表示顶还是做下,1表示顶，0表示踩
        ThreadProvider.getInstance( ).scheduleTask( new WorkerTask( ) {

            @Override
            public void run ( ) {
                BBSUpDownUFS bbsDown = new BBSUpDownManager( ).getUpDownCount( context ,
                                                                               bbsReply.Id ,
                                                                               up );
                Message message = new Message( );
                if ( bbsDown == null ) {
                    message.what = 0;
                }
                else {
                    message.what = 1;
                    message.obj = bbsDown;
                }
                // Carries the vote direction back so the handler knows which icon to grey; it is
                // set on both outcomes but only read on success.
                message.arg1 = up;
                handler.sendMessage( message );
            }
        } );
    }

    /**
     * Bound to the looper of the thread that builds the row, so messages from the worker are
     * handled there; rows must be built on the UI thread.
     */
    private Handler handler = new Handler( ) {
        @Override
        public void dispatchMessage ( Message msg ) {
            super.dispatchMessage( msg );
            switch ( msg.what ) {
                case 0 :// 失效
                    // The shared error text is shown when present; otherwise a fixed failure
                    // message is used.
                    if ( ResponseError.getErrorInfo( ) != null ) {
                        ToastUtil.toast( context ,
                                         ResponseError.getErrorInfo( ) );
                    }
                    else {
                        ToastUtil.toast( context ,
                                         "顶贴或踩贴失败！" );
                    }
                    break;
                case 1 :// 获得数量到页面上去。
                    setUpDownValueFromNet( ( BBSUpDownUFS )msg.obj ,
                                           msg.arg1 );
                    break;
            }
        }
    };

    private void
            setUpDownValueFromNet ( BBSUpDownUFS bbsUpDown , int num ) {
        // Counts are stored and shown first, then only the tapped side is greyed: arg1 1 greys the
        // up icon, 0 the down icon.
        setUpDownValue( bbsUpDown );
        if ( num == 1 ) {
            // Greying changes only the look; the icon keeps its click listener.
            IV_up.setImageResource( R.drawable.bbs_up_gray );
            TV_up_count.setTextColor( Color.GRAY );
        }
        else if ( num == 0 ) {
            IV_down.setImageResource( R.drawable.bbs_down_gray );
            TV_down_count.setTextColor( Color.GRAY );
        }
    }

    private void
            setViewValue ( Context context , int num ) {
        // The reply's UpDown must be non-null, because setUpDownValue reads its Down and Up
        // fields.
        setUpDownValue( bbsReply.UpDown );
        String user_name = bbsReply.UserName;
        if ( user_name != null && !user_name.equals( "null" )
                && !user_name.equals( "" ) ) {
            // Html.fromHtml strips tags and decodes entities before trimming; a null, empty or
            // literal "null" name falls back to the UserId.
            tv_postsender.setText( Html.fromHtml( "" + user_name )
                                       .toString( )
                                       .trim( ) );
        }
        else {
            tv_postsender.setText( Html.fromHtml( "" + bbsReply.UserId ) );
        }
        tv_postsend_time.setText( DateUtil.getDateFromMillis( bbsReply.CreatedTime ) );
        // Position 0 is labelled as the main post; any other number as a follow-up.
        if ( num == 0 ) {
            tv_post_sign.setText( " 主贴 " );
        }
        else {
            tv_post_sign.setText( " 跟贴 " );
        }
        contentontainer.setText( Html.fromHtml( bbsReply.Detail )
                                     .toString( )
                                     .trim( ) );
    }

    private void
            setUpDownValue ( BBSUpDownUFS bbsUpDown ) {
        // Writing back into the reply object means a row rebuilt later from the same reply shows
        // the latest counts.
        bbsReply.UpDown = bbsUpDown;
        TV_down_count.setText( String.valueOf( bbsUpDown.Down ) );
        TV_up_count.setText( String.valueOf( bbsUpDown.Up ) );
    }
}
