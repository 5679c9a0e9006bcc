/*
 * Serves a ViewPager from the prebuilt pageViews list, which callers fill directly. Each page's
 * key object is the view itself. Titles depend on the stored VIP flag. Without it, page 0 is
 * "fast" and every later page is "free". With it, page 0 is "VIP", page 1 is "fast" and the rest
 * are "free".
 */
package com.free.vpn.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseApplication;
import com.secure.proxy.freevpn.R;

import java.util.ArrayList;
import java.util.List;

public class ServerViewPagerAdapter extends PagerAdapter {

    public List<View> pageViews = new ArrayList<>();

    public ServerViewPagerAdapter() {
        super();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is removed by position from pageViews rather than through the passed object;
        // the two are the same view.
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        if (!AppPrefs.getBoolean("is_vip", false)) {
            if (position == 0) {
                return BaseApplication.getInstance().getString(R.string.fast);
            } else {
                return BaseApplication.getInstance().getString(R.string.free);
            }
        } else {
            if (position == 0) {
                return "VIP";
            } else if (position == 1) {
                return BaseApplication.getInstance().getString(R.string.fast);
            } else {
                return BaseApplication.getInstance().getString(R.string.free);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view still attached to an earlier container is detached first, since addView throws
        // when a child already has a parent.
        if (pageViews.get(position).getParent() != null) {
            ((ViewGroup) pageViews.get(position).getParent()).removeView(pageViews.get(position));
        }

        container.addView(pageViews.get(position));

        return pageViews.get(position);
    }

}
