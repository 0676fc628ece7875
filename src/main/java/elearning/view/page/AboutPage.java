/*
 * Builds a static about screen from two parallel string-array resources, one of labels and one of
 * contents, and replaces the content at index 3 with the installed package's version name. The
 * constructor inflates the layout, loads both arrays into an item list, then fills each
 * container's label and content text by a fixed index into that list. Only the official-website
 * and QQ containers get click handlers, and each opens a web address through an ACTION_VIEW
 * intent.
 */
package elearning.view.page;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 静态的关于页面，只有官网和QQ项可以点击，其他项无响应
 *
 */
public class AboutPage extends Page {
	private static final String TAG = "AboutPage" ;
	/**
	 * These are indexes into mItemList, so they must follow the order of the label and content
	 * arrays; VERSION must stay 3 because initData writes the version into contents[3].
	 */
	private static final int OFFICIAL_WEB = 0 ; 
	private static final int WECHAT = 1 ; 
	private static final int QQ = 2 ; 
	private static final int VERSION = 3 ; 
	private static final int TECHNOLOGY = 4 ; 
	private static final int TELEPHONE = 5 ; 
	private static final int TIME = 6 ;
	class Item{
		String label ; 
		String content ; 
		public Item(String label, String content) {
			super();
			this.label = label;
			this.content = content;
		}
	}
	
	private List<Item> mItemList = new ArrayList<Item>() ; 
	
	public AboutPage(CustomActivity customActivity) {
		super(customActivity);
		initTitle() ; 
		inflate(customActivity);
		// The order matters: the layout must be inflated before initView looks up containers, and
		// initData must fill mItemList before initItem reads it by position.
		initData();
		initView() ; 
	}
	
	private void initView() {
		initClickableItems() ; 
		initReadItems() ;
	}
	//初始化只读的项目
	private void initReadItems() {
		initItem(R.id.version_container ,VERSION) ; 
		initItem(R.id.tech_container ,TECHNOLOGY) ; 
		initItem(R.id.telephone_container ,TELEPHONE) ; 
		initItem(R.id.time ,TIME) ; 
	}
	//初始化可点击的项目
	private void initClickableItems() {
		initItem(R.id.official_website_container ,OFFICIAL_WEB) ; 
		findViewById(R.id.official_website_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到官网 
				Log.i(TAG, "点击官网");
				try {
					Uri uri = Uri.parse("http://www.vendor.example/");   
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					customActivity.startActivity(it);  
				}catch (Exception e) {
					Log.e(TAG ,"查看官网失败" ,e);
				}
			}
		}) ;
		initItem(R.id.wechat_container ,WECHAT) ; 
		initItem(R.id.qq_container ,QQ) ; 
		findViewById(R.id.qq_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转QQ 
				Uri uri = Uri.parse("http://wpd.b.qq.com/page/webchat.html?nameAccount=QQ_ACCOUNT_ID");
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				customActivity.startActivity(it);
 			}
		});
	}

	/**
	 * Each container must hold child TextViews with the ids label and content, and position must
	 * be below the number of labels loaded or the list lookup throws.
	 */
	private void initItem(int textViewId ,int position) {
		View itemView = findViewById(textViewId) ; 
		TextView labelView = (TextView)itemView.findViewById(R.id.label) ; 
		TextView contentView = (TextView)itemView.findViewById(R.id.content);
		Item item = mItemList.get(position) ; 
		labelView.setText(item.label) ; 
		contentView.setText(item.content) ; 
	}

	private void initData() {
		String[] labels = getResources().getStringArray(R.array.about_label) ; 
		String[] contents = getResources().getStringArray(R.array.about_content) ;
		
		// 从包中获取版本号
		try {
			// If the package lookup fails, the resource value at index 3 is kept and the failure
			// is only printed.
			contents[3] = customActivity.getPackageManager().getPackageInfo(
					customActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();

		}
		// The loop is sized by labels, so the contents array needs at least as many entries.
		int size = labels.length ; 
		for(int i = 0 ; i < size ; i ++) {
			Item item = new Item(labels[i] ,contents[i]) ; 
			mItemList.add(item) ; 
		}
	}
	
	private void inflate(CustomActivity customActivity) {
		LayoutInflater.from(customActivity).inflate(R.layout.about, this);  
	}
	private void initTitle() {
		this.title = "关于我们" ; 
		this.titleBarStyle = new TitleBarStyle(title);
	}

	@Override
	public void receiveFocus() {
		
	}
}
