/*
 * Feeds a navigation menu from a list of IdKey entries. Each entry is either a divider or an
 * icon-and-label item, and the two use separate row layouts. setItems must supply the list before
 * the adapter is used, because count and lookup read it directly.
 */
package com.free.vpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.view.IdKey;
import com.secure.proxy.freevpn.R;

import java.util.ArrayList;

public class NavigationMenuAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<IdKey> items = null;
	
	static class MenuViewHolder {
		ImageView iconView;
		TextView textView;
	}

	public NavigationMenuAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList<IdKey> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Dividers and items are two row types, so a recycled row is only reused for its own type.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a divider and 0 an item, both inside the count of 2 declared above.
		return this.items.get(position).isDivider() ? 1 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IdKey item = this.items.get(position);
		MenuViewHolder holder = null;
		if (convertView == null) {
			if (item.isDivider())
				return LayoutInflater.from(this.context).inflate(R.layout.snap_navigation_menu_divider, parent, false);
			else {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.snap_navigation_menu_item, parent, false);
				holder = new MenuViewHolder();
				holder.iconView = convertView.findViewById(R.id.snap_navigation_menu_item_icon);
				holder.textView = convertView.findViewById(R.id.snap_navigation_menu_item_text);
				convertView.setTag(holder);
			}
		}
		else {
			// A recycled divider has no tag, so holder is null here. The check below then skips
			// binding.
			holder = (MenuViewHolder)convertView.getTag();
		}
		if (!item.isDivider() && holder != null) {
			if (holder.iconView != null)
				holder.iconView.setImageResource(item.getCode());
			if (holder.textView != null)
				holder.textView.setText(item.getLabel());
		}
		return convertView;
	}
}
