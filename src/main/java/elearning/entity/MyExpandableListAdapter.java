/*
 * Feeds an expandable list of schools, each with the same fixed set of intake terms. The static
 * schools and bath arrays supply the group and child labels. getTitle joins one of each into a
 * single string. Every group points at the same unmodifiable term list, so each child count is the
 * term count.
 */
package elearning.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Wraps the bath array, so changes to bath show through and the list cannot be resized.
     */
    private List<String> childList = new ArrayList<String>();
    /**
     * Holds one entry per school, and every entry is the same childList instance.
     */
    private ArrayList<List<String>> groupList = new ArrayList<List<String>>();
    private Context context;
    private TextView groupTitle;
    private TextView childView;
    public static String[] bath = {"10年春", "10年秋", "11年春", "11年秋", "12年春", "12年秋", "13年春", "13年秋", "14年春", "14年秋","15年春"};
    /**
     * Group positions index this array, so its order sets the group order shown.
     */
    public static School[] schools = {new School("西南交大", "edu.www.nec.remote", App.SchoolType.XNJD), new School("陕西师范", "edu.www.sxsf", App.SchoolType.SXSF),
            new School("武汉大学", "edu.www.whdx", App.SchoolType.WHDX), new School("电子科大", "edu.www.dzkd", App.SchoolType.DZKD), new School("中国地质", "edu.www.zgdz", App.SchoolType.ZGDZ),
            new School("西北工业", "edu.www.xbgy", App.SchoolType.XBGY), new School("中山大学", "edu.www.zsdx", App.SchoolType.ZSDX), new School("吉林大学", "edu.www.jldx", App.SchoolType.JLDX)};

    /**
     * getTitle(1, 2) gives 陕西师范--11年春. An out-of-range position throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTitle(int position1, int position2) {
        return getSchoolName(position1) + "--" + bath[position2];
    }

    private static String getSchoolName(int position) {
        return schools[position].name;
    }

    public MyExpandableListAdapter(Context context) {
        this.context = context;
        childList = Arrays.asList(bath);
        for (int i = 0; i < schools.length; i++) {
            groupList.add(i, childList);
        }

    }

    public int getGroupCount() {
        return groupList.size();
    }

    public int getChildrenCount(int groupPosition) {
        // Ignores groupPosition, because every group shares one term list.
        return childList.size();
    }

    /**
     * Returns the group's term list, not its School.
     */
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call. convertView is not reused here, unlike in
        // getChildView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_adapter_groupview, null);

        groupTitle = (TextView) view.findViewById(R.id.adapter_group);
        // The label comes straight from the schools array, not from groupList.
        groupTitle.setText(getSchoolName(groupPosition));

        return view;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_adapter_childview, null);
        }
        childView = (TextView) convertView.findViewById(R.id.adapter_child);
        childView.setText(groupList.get(groupPosition).get(childPosition));
        return convertView;
    }


    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Links a school's display name to an identifier string and its App.SchoolType.
     */
    public static class School {
        public String name;
        public String url;
        public App.SchoolType schoolType;

        public School(String name, String url, App.SchoolType type) {
            this.name = name;
            this.url = url;
            this.schoolType = type;
        }
    }

}
