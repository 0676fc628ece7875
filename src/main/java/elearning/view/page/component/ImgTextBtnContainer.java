/*
 * Shows a drill-down menu of image-and-text buttons and keeps one page of buttons on screen at a
 * time. create builds the root page under a key. Tapping an entry with children saves the current
 * page's key on a history stack and shows a page keyed by the entry's Text. showBack pops that
 * stack to return. Each page is built once and cached by key, and with one button per row it is a
 * list whose entries expand to show messages and sub-entries. Each page switch also shows or hides
 * the activity's tab and reports the key and history depth to an optional listener.
 */
package elearning.view.page.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;

import config.Course;
import config.Resource;

import elearning.App;
import elearning.CustomActivity;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.entity.ImgTextBtnInfo;
import elearning.model.IMessage;
import elearning.util.ListUtil;
import elearning.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//首页功能模块集合 树状图
public class ImgTextBtnContainer extends RelativeLayout implements View.OnClickListener {
	/**
	 * Pages cached by key, which is the root key or a parent entry's Text. A key already present
	 * reuses its page and ignores the infos passed, so two parents with the same Text share one
	 * page.
	 */
	private HashMap<String, ImgTextBtnsCanvas> canvasHashMap = new HashMap<String,ImgTextBtnsCanvas>();
	private ImgTextBtnsCanvas currentCanvas;
	/**
	 * Stack of page keys left while drilling down; the last element is the page to return to.
	 */
	private List<String> historyByKey = new ArrayList<String>();
	private CustomActivity customActivity;
	private OnContentChanged onContentChangedListener;
	private OnImgTextBtnClick onImgTextBtnClickListener; 
	/**
	 * Buttons per row; 1 selects the list layout with expandable entries, anything else the square
	 * grid.
	 */
	private int rowNum = 1;
	/**
	 * Set only when the click listener accepted the click.
	 */
	private ImgTextBtnInfo currentITB;
	private boolean isActived;
	private static final int DEFAULT_ROWNUM = 1;
	
	public ImgTextBtnInfo getCurrentITB(){
		return currentITB;
	}
	
	public ImgTextBtnContainer(CustomActivity context) {
		super(context);
		customActivity = context;
		this.setLayoutParams(new LayoutParams(-1, -1));
		
	}
	
	public ImgTextBtnContainer(CustomActivity context,int row) {
		this(context);
		rowNum = row;
		
	}
	
	/**
	 * History is cleared before showCanvas, so controlTab sees an empty stack and treats the new
	 * root as the first page.
	 */
	public void create(String key,ImgTextBtnInfo[] imgTextBtnInfos){
		setBackgroundColor(getResources().getColor(R.color.itb_divider));
		canvasHashMap.clear();
		historyByKey.clear();
		showCanvas(key,imgTextBtnInfos);
	}
	
	/**
	 * Only refreshes a page already built; an unknown key does nothing.
	 */
	public void refresh(String key){
		ImgTextBtnsCanvas canvas = canvasHashMap.get(key);
		if(canvas != null){
			canvas.refresh();
		}
	}

	/**
	 * Returns false on an empty stack. The popped key came from a page that was displayed, so the
	 * cached page is found and the null infos are not used.
	 */
	public boolean showBack(){
		boolean hasHistroy = false;
		if(historyByKey.size() != 0){
			String key = historyByKey.remove(historyByKey.size() - 1);
			showCanvas(key,null);
			hasHistroy = true;
		}
		return hasHistroy;
	}
	
	/**
	 * controlTab runs before the swap, so it sees the history after the caller's push or pop. The
	 * listener gets the depth, e.g. 0 at the root and 1 after one drill-down.
	 */
	private void showCanvas(String key,ImgTextBtnInfo[] imgTextBtnInfos) {
		controlTab();
		ImgTextBtnsCanvas canvas = canvasHashMap.get(key);
		if (canvas == null) {
			canvas = new ImgTextBtnsCanvas(customActivity,key,imgTextBtnInfos, rowNum);
			canvasHashMap.put(key, canvas);
		}
		this.removeAllViews();
		this.addView(canvas);
		currentCanvas = canvas;
		if(onContentChangedListener != null){
			onContentChangedListener.onChanged(key,historyByKey.size());
		}
	}
	
	/**
	 * position is an entry index on a list-layout page; square pages create no content containers.
	 */
	public void refreshMsg(String key,int position,List<IMessage> msgList) {
		ImgTextBtnsCanvas canvas = canvasHashMap.get(key);
		if(canvas != null){
			 canvas.setContentList(position, msgList);
		}
	}
	
	public void refreshChild(String key,int position,List<ImgTextBtnInfo> msgList) {
		ImgTextBtnsCanvas canvas = canvasHashMap.get(key);
		if(canvas != null){
		    canvas.setChildList(position, msgList);
		}
	}

	/**
	 * One page of buttons. In list mode the three lists are filled together, so one index names
	 * the same entry in each.
	 */
	class ImgTextBtnsCanvas extends LinearLayout {

		private int rowSize = 1;
		private List<ContentContainer> contentContainerList = new ArrayList<ContentContainer>();
		private List<ChildContainer> childList = new ArrayList<ChildContainer>();
		public String name;
		/**
		 * ChildContainer entries post their ImgTextBtnInfo in msg.obj. Those taps go straight to
		 * open and skip the click listener and currentITB.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				final ImgTextBtnInfo imgTextBtnInfo = (ImgTextBtnInfo)msg.obj;
				open(imgTextBtnInfo);
			
			}
		};
		public ImgTextBtnsCanvas(Context context,String name, ImgTextBtnInfo[] imgTextBtnInfos,
				int rowNum) {
			super(context);
			this.name = name;
			rowSize = rowNum;
			this.setLayoutParams(new LayoutParams(-1, -1));
			this.setOrientation(VERTICAL);
			if(isListView()){
				setGravity(Gravity.TOP);
				addImgTextBtns(imgTextBtnInfos);
			}else{
				setGravity(Gravity.CENTER);
				addSquareBtns(imgTextBtnInfos);
			}
			
		}
		

		/**
		 * Fills rows left to right, adding each info's Size to lineSize. Example with rowSize 3
		 * and five entries of Size 1: rows of 3 and 2. Then lineSize 2 < 3 and 5 > 3, so one blank
		 * button pads the last row. A single short row (length ≤ rowSize) is never padded.
		 */
		private void addSquareBtns(ImgTextBtnInfo[] imgTextBtnInfos) {
			LinearLayout rowLayout = null;
			LinearLayout.LayoutParams l = null;
			
			// Every button shares the same params, half the screen width square; weight 1 shares
			// any leftover row width.
			int width =  App.screenWidth/2;
			int heigh =  App.screenWidth/2;
			
			l = new LayoutParams(width,heigh);
			int margin = App.getSize(getResources().getDimensionPixelSize(R.dimen.itb_margin));
			l.setMargins(margin,margin,margin,margin);
			l.weight =  1;
			int lineSize = 0;
			for (int i = 0; i < imgTextBtnInfos.length; i++) {
				ImgTextBtnInfo imgTextBtnInfo = imgTextBtnInfos[i];
				
				// The check runs before adding, so an entry that overshoots stays on the current
				// row. For example, with rowSize 3 and lineSize 2, an entry of Size 2 makes
				// lineSize 4, and the next entry starts a new row.
				if(lineSize>=rowSize){
					rowLayout = null;
					lineSize = 0;
				}
				if (rowLayout == null) {
					rowLayout = generateSquareRowLayout();
					this.addView(rowLayout);
					
				}
				lineSize = lineSize + imgTextBtnInfo.Size;
				ImgTextBtn imgTextBtn = generateImgTextBtn(imgTextBtnInfo);
				rowLayout.addView(imgTextBtn, l);
			}
			
			// 最后一行不满时用空按钮补齐
			if(imgTextBtnInfos.length>rowSize&&lineSize<rowSize){
				for (int i = 0; i < rowSize-lineSize; i++) {
					rowLayout.addView(generateImgTextBtn(null), l);
				}
			}
		}
		private LinearLayout generateSquareRowLayout() {
			LinearLayout rowLayout = new LinearLayout(customActivity);
			rowLayout.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams params = new LayoutParams(-2, -2);
			int margin = App.getSize(getResources().getDimensionPixelSize(R.dimen.itb_margin_row));
			params.setMargins(margin, 0, margin, 0);
			rowLayout.setLayoutParams(params);
			return rowLayout;
		}
		
		/**
		 * A null info gives a blank filler with no click listener and no availability check.
		 */
		private ImgTextBtn generateImgTextBtn(ImgTextBtnInfo imgTextBtnInfo) {
			ImgTextBtn imgTextBtn = new ImgTextBtn(customActivity,imgTextBtnInfo,true);
			if (imgTextBtnInfo != null) {
				imgTextBtn.setOnClickListener(ImgTextBtnContainer.this);
				boolean isAvailable = isAvailable(imgTextBtnInfo);
				imgTextBtn.setAvailable(isAvailable);
			}
			return imgTextBtn;
		}
		
		private boolean isListView() {
			return rowSize == 1;
		}

		/**
		 * Each entry gets a vertical block: its button, then a ContentContainer for messages, then
		 * a ChildContainer for sub-entries.
		 */
		private void addImgTextBtns(ImgTextBtnInfo[] imgTextBtnInfos) {
			LinearLayout rowLayout = null;
			LinearLayout.LayoutParams l = null;

			l = new LayoutParams(-1, -2);
			for (int i = 0; i < imgTextBtnInfos.length; i++) {
				ImgTextBtnInfo imgTextBtnInfo = imgTextBtnInfos[i];
				rowLayout = generateRowLayout();
				this.addView(rowLayout);
				ImgTextBtn imgTextBtn = generateImgTextBtn(i,imgTextBtnInfo);
				rowLayout.addView(imgTextBtn, l);
				ContentContainer contentLayout = new ContentContainer (customActivity);
		
				rowLayout.addView(contentLayout, l);
				contentContainerList.add(contentLayout);
				ChildContainer child = new ChildContainer (customActivity,handler);
				
				rowLayout.addView(child, l);
				childList.add(child);
			}
		}
		
		public void refresh() {
			refreshContent();
			refreshChild();
		}
		
		private void refreshChild() {
			if(!ListUtil.isEmpty(childList)){
				for (ChildContainer container: childList) {
				    container.refresh();
				}
			}
			
		}

		private void refreshContent() {
			if(!ListUtil.isEmpty(contentContainerList)){
				for (ContentContainer container: contentContainerList) {
				    container.refresh();
				}
			}
			
		}

		public void setContentList(int position,List<IMessage> msgList) {
			contentContainerList.get(position).showContent(msgList);
		}
		
		public void setChildList(int position,List<ImgTextBtnInfo> messageList) {
			childList.get(position).showContent(messageList);
		}

		private LinearLayout generateRowLayout() {
			LinearLayout rowLayout = new LinearLayout(customActivity);
			rowLayout.setOrientation(VERTICAL);
			rowLayout.setLayoutParams(new LayoutParams(-2, -2));
			return rowLayout;
		
		}
		
		
		/**
		 * Same as the grid variant, plus the secondary button that expands this entry's
		 * containers.
		 */
		private ImgTextBtn generateImgTextBtn(int position,ImgTextBtnInfo imgTextBtnInfo) {
			ImgTextBtn imgTextBtn = new ImgTextBtn(customActivity,imgTextBtnInfo);
			if (imgTextBtnInfo != null) {
				imgTextBtn.setOnClickListener(ImgTextBtnContainer.this);
				boolean isAvailable = isAvailable(imgTextBtnInfo);
				imgTextBtn.setAvailable(isAvailable);
				showMoreBtn(position, imgTextBtn);
			}
			return imgTextBtn;
		}
		

		/**
		 * Flips each container of the entry between VISIBLE and GONE, so a hidden one takes no
		 * space.
		 */
		private void showMoreBtn(int position, ImgTextBtn imgTextBtn) {
			imgTextBtn.setBtnOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeContent(position);
					ChangeChild(position); 
				}
				private void changeContent(int position) {
					ContentContainer container =  contentContainerList.get(position);
					if(container.getVisibility() == View.VISIBLE){
						container.setVisibility(View.GONE);
					}else{
						container.setVisibility(View.VISIBLE);
					}	
				}
				private void ChangeChild(int position) {
					ChildContainer container =  childList.get(position);
					if(container.getVisibility() == View.VISIBLE){
						container.setVisibility(View.GONE);
					}else{
						container.setVisibility(View.VISIBLE);
					}
				}
				
				
			});
			
		}

		/**
		 * Entries that open the analysis page with a Type need the current course to have a
		 * resource of that category, and on a hit the resource's title is overwritten with the
		 * button text. Entries with an empty child array depend on Course.hasDownloaded; all
		 * others start as available.
		 */
		private boolean isAvailable(ImgTextBtnInfo imgTextBtnInfo) {
			boolean isAvailable = true;
			if(imgTextBtnInfo.Type != null && imgTextBtnInfo.PageId == CoursePageId.COURSE_STUDY_ANALYSIS){
				Resource resource = App.currentCourse.getResourceByCategory(imgTextBtnInfo.Type);
				if (resource == null) {
					isAvailable = false;
				}else{
					resource.title = imgTextBtnInfo.Text;
				}
			}else if(imgTextBtnInfo.Childs != null){
				if(imgTextBtnInfo.Childs.length == 0){
					isAvailable = Course.hasDownloaded(App.currentCourse.resources);
				}else{
					for (int i = 0; i < imgTextBtnInfo.Childs.length; i++) {
						if (isAvailable(imgTextBtnInfo.Childs[i])) {
							break;
						}
					}
				}
			}
			return isAvailable;
		}
	}


	@Override
	public void onClick(View v) {
		ImgTextBtn view = (ImgTextBtn) v;
		ImgTextBtnInfo imgTextBtnInfo = view.imgTextBtnInfo;
		if ((imgTextBtnInfo == null)||!view.isAvailable) {
			ToastUtil.toast(customActivity, "暂无课件");
		}else {
			if(!imgTextBtnInfo.isClickable()){
				view.performBtnClick();
			}else if(onImgTextBtnClickListener != null && onImgTextBtnClickListener.onClick(imgTextBtnInfo)){	
				currentITB = imgTextBtnInfo;
				open(imgTextBtnInfo);
			}
		}
	}

	/**
	 * Three outcomes. An analysis entry stores the matching resource in App.currentaAnalysis, when
	 * a course is set, before opening its page. An entry with children pushes the current page and
	 * shows a child page. Any other entry opens its PageId.
	 */
	public void open(ImgTextBtnInfo imgTextBtnInfo) {
		if (imgTextBtnInfo.Type != null && imgTextBtnInfo.PageId == CoursePageId.COURSE_STUDY_ANALYSIS) {// 去下载课件
			if (App.currentCourse != null) {
				App.currentaAnalysis = App.currentCourse.getResourceByCategory(imgTextBtnInfo.Type);
			}
			customActivity.openNewPage(imgTextBtnInfo.PageId);
		} else if (imgTextBtnInfo.Childs != null
				&& imgTextBtnInfo.Childs.length > 0) {// 显示子列表
			// currentCanvas is null only before the first create, so nothing is pushed then.
			if(currentCanvas != null){
				historyByKey.add(currentCanvas.name);
			}
			showCanvas(imgTextBtnInfo.Text, imgTextBtnInfo.Childs);		
		} else {
			customActivity.openNewPage(imgTextBtnInfo.PageId);
		}
	}

	/**
	 * Acts only when the activity has no page history. At the root it marks the current page as
	 * first and shows the tab; deeper levels clear that mark and hide the tab.
	 */
	private void controlTab() {
		if(ListUtil.isEmpty(customActivity.pageHistory)){
			  if(ListUtil.isEmpty(historyByKey)){
				  if(customActivity.currentPage!=null){
					  customActivity.currentPage.setFirstPage(true);
				  }
				  customActivity.showTab();
			  }else{
				  if(customActivity.currentPage!=null){
					  customActivity.currentPage.setFirstPage(false);
				  }
				  customActivity.hideTab();
			  }
		}
	}
	
	public void setOnContentChangedListener(OnContentChanged onContentChanged){
		onContentChangedListener = onContentChanged;
	}
	
	public void setOnImgTextBtnClickListener(OnImgTextBtnClick onImgTextBtnClick){
		onImgTextBtnClickListener = onImgTextBtnClick;
	}

	public interface OnContentChanged{
		public void onChanged(String key,int historySize);
	}
	
	/**
	 * Return true to let the container record and open the entry.
	 */
	public interface OnImgTextBtnClick{
		public boolean onClick(ImgTextBtnInfo imgTextBtnInfo);
	}
}
