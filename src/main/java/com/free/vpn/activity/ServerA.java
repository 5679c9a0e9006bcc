/*
 * Builds one list page per server group from the saved server JSON and hands the tapped server to
 * VpnController as a new ServerProfile. The mode number given to each page drives both its adapter
 * and the fast and vip flags of the profile.
 */
package com.free.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.proxy.apps.AppPrefs;

import com.free.vpn.adapter.ServerListAdapter;
import com.free.vpn.adapter.ServerViewPagerAdapter;
import com.free.vpn.base.BaseActivity;
import com.free.vpn.bean.ServerBean;
import com.free.vpn.bean.ServerListHolder;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.ServerProfile;
import com.free.vpn.utils.VpnController;
import com.secure.proxy.freevpn.R;

import java.util.List;

/**
 * Server list in tabs, in ServerViewPagerAdapter's title order: fast and free, with VIP first for
 * VIP users. A tap makes the server the current profile (MainA, the VpnController listener, then
 * connects to it) and closes the list.
 */
public class ServerA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);

        // The saved list is parsed anew each time the screen is created, so the pages reflect
        // whatever JSON is stored under this key at that moment.
        ServerListHolder holder = AppUtils.parseServerList(
                AppPrefs.getString("server_data_key_new", ""));
        ServerViewPagerAdapter pagerAdapter = new ServerViewPagerAdapter();
        // Modes as ServerListAdapter defines them: 1 free, 2 fast, 3 VIP.
        if (AppPrefs.getBoolean("is_vip", false)) {
            pagerAdapter.pageViews.add(createPage(3, holder.getPremiumServers()));
        }
        pagerAdapter.pageViews.add(createPage(2, holder.getRecommendedServers()));
        pagerAdapter.pageViews.add(createPage(1, holder.getAllServers()));
        ((ViewPager) findViewById(R.id.server_pager)).setAdapter(pagerAdapter);
    }

    /**
     * Each page keeps its own servers list; the click position indexes that same list, which
     * matches the rows because the adapter was given exactly this list.
     */
    private View createPage(final int mode, final List<ServerBean> servers) {
        ListView listView = new ListView(this);
        ServerListAdapter adapter = new ServerListAdapter(mode);
        adapter.setServers(servers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerBean bean = servers.get(position);
                ServerProfile profile = new ServerProfile();
                profile.name = bean.getDisplayName();
                profile.countryCode = bean.getCountryCode();
                profile.serverAddress = bean.getServerIp();
                profile.port = bean.getPort();
                profile.id = bean.getId();
                // Mode 2 marks the profile fast and mode 3 VIP; a server from the free page (mode
                // 1) gets neither flag.
                profile.fast = mode == 2;
                profile.vip = mode == 3;
                // buildProfile receives only the server IP; the port and id go into the
                // ServerProfile fields set above.
                profile.vpnProfile = VpnController.getInstance().buildProfile(bean.getServerIp());
                VpnController.getInstance().setProfile(profile);
                finish();
            }
        });
        return listView;
    }
}
