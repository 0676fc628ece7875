/*
 * Builds a download row from a layout: it finds the row's views, fills the publish time and size,
 * binds the views to the base class and refreshes its state. A second constructor also wires click
 * and long-click handlers to the base-class actions.
 */
package elearning.util.download.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.util.download.DownloadTask;
import elearning.view.Page;

public class CommonDownloadMaterialView extends AbstractDownloadView {

    public CommonDownloadMaterialView(Page page,String title,String publishTime,DownloadTask downloadTask) {
        super(page,title,downloadTask);
        // Inflating into this view must come first, because findViewById below searches the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.common_download_view, this);

        TextView titleTv = (TextView) findViewById(R.id.common_download_view_title);
        TextView progressInfoTv = (TextView) findViewById(R.id.common_download_view_progressInfo);
        ProgressBar pb = (ProgressBar) findViewById(R.id.common_download_view_progressBar);
        LinearLayout delete = (LinearLayout) findViewById(R.id.common_download_view_delete);
        TextView type=(TextView)findViewById(R.id.type);
        TextView publishTimeTV=(TextView)findViewById(R.id.publish_time);
        TextView size=(TextView)findViewById(R.id.filesize);
        ImageView imageview=(ImageView)findViewById(R.id.type_image);

        if(publishTime==null){
        	publishTimeTV.setVisibility(View.GONE);
        }else{
            publishTimeTV.setText(publishTime);
        }
        
        // Reads the size known at construction, before refersh may fetch a missing length, so this
        // field is not updated by that fetch.
        size.setText(downloadTask.getTotalSizeStr());
        bindview(titleTv,progressInfoTv,pb,delete,type,imageview);
        
        // refersh runs only after bindview, since it writes to the bound views.
        refersh();
    }
    
    public CommonDownloadMaterialView(Page page,String title,String publishTime,DownloadTask downloadTask,boolean needClickAction) {
        this(page,title,publishTime,downloadTask);
        // Without this flag the row stays display-only, because no click or long-click listener is
        // attached.
        if(needClickAction){
            
        	TextView line=(TextView) findViewById(R.id.common_download_view_line);
            line.setVisibility(VISIBLE);

        	this.setLongClickable(true);
            this.setOnLongClickListener(new OnLongClickListener() {

    			@Override
    			public boolean onLongClick(View v) {
    				longClickAction();
    				// Returning true consumes the long press, so the click listener does not also
    				// fire.
    				return true;
    			}
    		});
            this.setClickable(true);
        	this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickAction();
				}
			});
        }
    }

}
