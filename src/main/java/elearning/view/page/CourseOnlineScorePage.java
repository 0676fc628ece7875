/*
 * Shows learning records grouped by term, using the statistics held in
 * CourseSchedulePage.onlineScoreStats. On each focus it groups the stats by term into hashMap,
 * keeping their arrival order. It then sorts the term keys by a number parsed from each term
 * string and adds a term label, a header row and one row per course for each term. missFocus
 * removes the views and clears both the map and the key list, so the next focus rebuilds
 * everything from the shared list.
 */
package elearning.view.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.entity.OnlineScoreStat;
import elearning.view.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CourseOnlineScorePage extends Page
{	
	/**
	 * Maps each term to its stats. The map is created lazily and later cleared rather than
	 * discarded; keyOrders holds the terms in display order.
	 */
	HashMap<String,ArrayList<OnlineScoreStat>> hashMap = null;
	List<String> keyOrders = new ArrayList<String>();
	ArrayList<OnlineScoreStat> onlineAllScoreStats = null;
	LinearLayout  layoutLinearLayout = null;
	public CourseOnlineScorePage(CustomActivity activity)
	{
		super(activity);
		title = "学习记录";
		LayoutInflater.from(customActivity).inflate(R.layout.course_online_score_stat, this);
		layoutLinearLayout = (LinearLayout)findViewById(R.id.LinearLayout);
	}

	@Override
	public void receiveFocus()
	{
		// This must run first, because it fills keyOrders and hashMap, which the loop reads.
		GetOnlineScoreStats();
		for (String key : keyOrders){
			SetCourseTextView(key);
		}
	}

	@Override
	public void missFocus(){
		layoutLinearLayout.removeAllViews();
		hashMap.clear();
		keyOrders.clear();
	}
	
	/**
	 * Adds one term section: a label with pixel margins of 25, 20, 25, 0, followed by that term's
	 * rows.
	 */
	private void SetCourseTextView(String key){
		TextView termTextView = new TextView(customActivity);
		termTextView.setTextColor(this.getResources().getColor(R.color.black));
		termTextView.setTextSize(10f);
		ViewGroup.MarginLayoutParams marginterm = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		marginterm.setMargins(25, 20, 25, 0);
		termTextView.setText("学期：" + key);
		layoutLinearLayout.addView(termTextView,new LinearLayout.LayoutParams(marginterm));
		
		ArrayList<OnlineScoreStat> onlineScoreStats = hashMap.get(key);
		for (int i = 0;i < onlineScoreStats.size(); i++){
			OnlineScoreStat onlineScoreStat = onlineScoreStats.get(i);
			// Before the first data row, an unfilled copy of the row layout is added as a header.
			// It shows whatever default texts the layout holds.
			if( i==0){
				View topview = LayoutInflater.from(customActivity).inflate(R.layout.course_online_score_stat_item,null);
				// The row height is App.getPxSize(40).
				ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, App.getPxSize(40));
				marginLayoutParams.setMargins(25, 5, 25, 0);
				layoutLinearLayout.addView(topview,new LinearLayout.LayoutParams(marginLayoutParams));
			}
			
			View oneview = LayoutInflater.from(customActivity).inflate(R.layout.course_online_score_stat_item,null);
			TextView couseName = (TextView) oneview.findViewById(R.id.course_name);
			TextView see_course_times = (TextView)oneview.findViewById(R.id.see_course_times);
			TextView see_post_times = (TextView)oneview.findViewById(R.id.see_post_times);
			TextView effective_post = (TextView)oneview.findViewById(R.id.effective_post);
			TextView score = (TextView)oneview.findViewById(R.id.score);
			TextView total_score = (TextView)oneview.findViewById(R.id.totalscore);
			
			couseName.setTextColor(this.getResources().getColor(R.color.black));
			see_course_times.setTextColor(this.getResources().getColor(R.color.black));
			see_post_times.setTextColor(this.getResources().getColor(R.color.black));
			effective_post.setTextColor(this.getResources().getColor(R.color.black));
			score.setTextColor(this.getResources().getColor(R.color.black));
			total_score.setTextColor(this.getResources().getColor(R.color.black));
			
			
			couseName.setText(onlineScoreStat.courseName);
			see_course_times.setText(onlineScoreStat.onlineViewCourseNumber+"");
			see_post_times.setText(onlineScoreStat.onlineViewForumNumber+"");
			effective_post.setText(onlineScoreStat.onlineForumPostNumber+"");
			score.setText( onlineScoreStat.score+"");
			total_score.setText(onlineScoreStat.totalScore+"");
			
			ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, App.getPxSize(40));
			RelativeLayout relativeLayout = (RelativeLayout) oneview.findViewById(R.id.relativelayout);
			// The last row gets a bottom margin of 20 and the form_bottom background, unless it is
			// the only row, in which case it keeps form_center. For example, three rows get
			// center, center, bottom.
			if( i == onlineScoreStats.size() -1){
				marginLayoutParams.setMargins(25, 0, 25, 20);
				if(onlineScoreStats.size() == 1){
					relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.form_center));
				}else{
					relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.form_bottom));
				}
				
			}else{
				relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.form_center));
				marginLayoutParams.setMargins(25, 0, 25, 0);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
			layoutLinearLayout.addView(oneview,layoutParams);
			
		}
	}
	
	private void GetOnlineScoreStats(){
		if(hashMap==null){
			hashMap = new HashMap<String, ArrayList<OnlineScoreStat>>();
		}
		// This is the same list object held by CourseSchedulePage, because only the reference is
		// assigned.
		onlineAllScoreStats = CourseSchedulePage.onlineScoreStats;
		
		for(OnlineScoreStat onlineScoreStat : onlineAllScoreStats){
			// The first stat, or any term not yet seen, starts a new one-element list; later stats
			// of a known term are appended to it.
			if(hashMap.size()==0 || hashMap.isEmpty()){
				AddMap(onlineScoreStat);
				continue;
			}
			if(hashMap.containsKey(onlineScoreStat.term)){
				ArrayList<OnlineScoreStat> haveList = hashMap.get(onlineScoreStat.term);
				haveList.add(onlineScoreStat);
				hashMap.put(onlineScoreStat.term,haveList);
			}else{
				AddMap(onlineScoreStat);
			}
		}
		
		GetKeyOrders();
	}
	
	/**
	 * Keys come out in HashMap order, which is unspecified, and are then sorted ascending by
	 * GetTermInteger. For each i, the key at i is swapped with any later key that has a smaller
	 * value. Keys that cannot be parsed count as 0 and sort first.
	 */
	private void GetKeyOrders(){
		Iterator<Map.Entry<String,ArrayList<OnlineScoreStat>>> it = hashMap.entrySet().iterator();  
        while (it.hasNext()) {  
        	Map.Entry<String,ArrayList<OnlineScoreStat>> entry = it.next();  
        	String key = entry.getKey();  
            keyOrders.add(key);
        }  
        for(int i = 0; i < keyOrders.size(); i++){
        	for(int j = i; j < keyOrders.size(); j++){
        		if(GetTermInteger(keyOrders.get(i)) > GetTermInteger(keyOrders.get(j))){
        			String temp = keyOrders.get(i);
        			keyOrders.set(i, keyOrders.get(j));
        			keyOrders.set(j, temp);
        		}
        	}
        	
        }
	}
	
	/**
	 * Concatenates the first four characters with the last three characters minus "学期" and parses
	 * the result. For example, "2014第2学期" gives "2014" + "2" = 20142. Any exception, such as a
	 * short or non-numeric string, is swallowed and 0 is returned.
	 */
	private int GetTermInteger(String termString){
		int i = 0;
		try{
			i = Integer.parseInt(termString.substring(0,4) + termString.substring(termString.length()-3).replace("学期", ""));
		}catch(Exception e){
		}
		return i;
	}
	
	/**
	 * Creates a fresh list holding just this stat, stored under its term.
	 */
	private void AddMap(OnlineScoreStat onlineScoreStat){
		ArrayList<OnlineScoreStat> firstItem = new ArrayList<OnlineScoreStat>();
		firstItem.add(onlineScoreStat);
		hashMap.put(onlineScoreStat.term, firstItem);
	}
}
