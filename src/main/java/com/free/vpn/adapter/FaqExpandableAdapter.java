/*
 * Backs an expandable FAQ list with three groups. Each group has exactly one child, the summary at
 * the same index. Titles and summaries come from string resources, and the first two titles are
 * formatted with the app name. loadTexts must run before the list asks for counts or views,
 * because both arrays are null until then. Row views are recycled through holder objects stored as
 * view tags.
 */
package com.free.vpn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.base.BaseApplication;
import com.secure.proxy.freevpn.R;

public class FaqExpandableAdapter extends BaseExpandableListAdapter {

    private String[] groupTitles;

    private String[] childSummaries;

    /**
     * Builds two parallel arrays, so title i always pairs with summary i; adding a group means
     * adding to both arrays.
     */
    public void loadTexts(){
        groupTitles = new String[]{String.format(BaseApplication.getInstance().getString(R.string.faq_title_2), BaseApplication.getInstance().getResources().getString(R.string.app_name)),  String.format(BaseApplication.getInstance().getString(R.string.faq_title_4), BaseApplication.getInstance().getResources().getString(R.string.app_name)), BaseApplication.getInstance().getString(R.string.faq_title_6)};
        childSummaries = new String[]{BaseApplication.getInstance().getString(R.string.faq_sumary_2), BaseApplication.getInstance().getString(R.string.faq_sumary_4),  BaseApplication.getInstance().getString(R.string.faq_sumary_6)};
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which stay stable only while the arrays keep their order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child index is ignored because every group has a single child.
        return childSummaries[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SummaryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_item_summary, null);
            holder = new SummaryHolder();
            holder.summaryView = convertView
                    .findViewById(R.id.item_summary);
            convertView.setTag(holder);
        } else {
            holder = (SummaryHolder) convertView.getTag();
        }
        // The text is rebound on every call because a recycled view may still show another group's
        // summary.
        holder.summaryView.setText(childSummaries[groupPosition]);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TitleHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_item_title, null);
            holder = new TitleHolder();
            holder.titleView = convertView
                    .findViewById(R.id.item_title);
            holder.iconView = convertView
                    .findViewById(R.id.ic_title);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }
        holder.titleView.setText(groupTitles[groupPosition]);
        // Both branches set the icon so that a recycled row never keeps the previous group's
        // expanded state.
        if (isExpanded) {
            holder.iconView.setBackgroundResource(R.drawable.ic_faq_item_title_selected);
        } else {
            holder.iconView.setBackgroundResource(R.drawable.ic_faq_item_title_default);
        }

        return convertView;
    }

    class TitleHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    class SummaryHolder {
        public TextView summaryView;
    }

}
