/*
 * Lists ServerBean rows for one of three modes, fixed at construction. The mode decides whether
 * the current VPN profile counts as this list's selection and which signal icon each row shows. A
 * row is highlighted when its display name equals the selected name. updateSelectedName resets the
 * selection and redraws.
 */
package com.free.vpn.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.free.vpn.base.BaseApplication;
import com.free.vpn.bean.ServerBean;
import com.free.vpn.utils.DrawableUtils;
import com.free.vpn.utils.VpnController;
import com.secure.proxy.freevpn.R;

import java.util.List;

public class ServerListAdapter extends BaseAdapter {
    class ServerViewHolder {
        private TextView nameView;
        private AppCompatImageView iconView;
        private RelativeLayout itemLayout;
        private ImageView signalView;

    }

    private List<ServerBean> servers;
    private int mode;
    private String selectedName;

    /**
     * In every mode, a missing profile selects the default server name. Mode 1 selects the profile
     * only if it is neither fast nor vip, mode 2 only if fast, and mode 3 only if vip. Otherwise
     * selectedName stays null and no row is highlighted.
     */
    public ServerListAdapter(int mode) {
        this.mode = mode;

        if (mode == 1) {
            if (VpnController.getInstance().getProfile() == null) {
                selectedName = BaseApplication.getInstance().getString(R.string.server_name_default);
            } else if (!VpnController.getInstance().getProfile().fast && !VpnController.getInstance().getProfile().vip) {
                selectedName = VpnController.getInstance().getProfile().name;
            }
        } else if (mode == 2) {
            if (VpnController.getInstance().getProfile() == null) {
                selectedName = BaseApplication.getInstance().getString(R.string.server_name_default);
            } else if (VpnController.getInstance().getProfile().fast) {
                selectedName = VpnController.getInstance().getProfile().name;
            }
        } else if (mode == 3) {
            if (VpnController.getInstance().getProfile() == null) {
                selectedName = BaseApplication.getInstance().getString(R.string.server_name_default);
            } else if (VpnController.getInstance().getProfile().vip) {
                selectedName = VpnController.getInstance().getProfile().name;
            }
        }
    }

    public void updateSelectedName(boolean vipselect) {
        // The field is reset first so that passing false clears any highlight.
        selectedName = "";
        if (vipselect) {
            if (VpnController.getInstance().getProfile() == null) {
                selectedName = BaseApplication.getInstance().getString(R.string.server_name_default);
            } else {
                selectedName = VpnController.getInstance().getProfile().name;
            }
        }
        notifyDataSetChanged();
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    @Override
    public int getCount() {
        // This returns 0 until setServers supplies a list.
        return servers == null ? 0 : servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ServerViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server_list, null);
            holder.nameView = view.findViewById(R.id.server_name);
            holder.iconView = view.findViewById(R.id.server_icon);
            holder.itemLayout = view.findViewById(R.id.server_item);
            holder.signalView = view.findViewById(R.id.server_signal);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ServerViewHolder) view.getTag();
        }

        ServerBean bean = servers.get(position);
        // The isEmpty check covers both a null and an empty selection.
        if (!TextUtils.isEmpty(selectedName) && selectedName.equals(bean.getDisplayName())) {
            holder.itemLayout.setBackgroundResource(R.drawable.server_item_select_bg);
        } else {
            holder.itemLayout.setBackground(null);
        }

        Drawable drawable = DrawableUtils.getFlagDrawable(parent.getContext(), bean.getCountryCode());

        // The generic icon is used when there is no flag, no display name, or the server carries
        // the default name.
        if (drawable == null || TextUtils.isEmpty(bean.getDisplayName()) || bean.getDisplayName().equals(BaseApplication.getInstance().getString(R.string.server_name_default))) {
            holder.iconView.setBackground(DrawableUtils.getDrawableById(parent.getContext(), R.drawable.icon_default));
        } else {
            holder.iconView.setBackground(drawable);
        }
        // An empty country code shows the default name even if the bean has a display name.
        if (TextUtils.isEmpty(bean.getCountryCode())) {
            holder.nameView.setText(parent.getContext().getString(R.string.server_name_default));

        } else {
            holder.nameView.setText(bean.getDisplayName());

        }
        // Modes 1 and 2 share the normal signal icon and mode 3 shows the vip one. Any other mode
        // leaves whatever image the recycled row had.
        if (mode == 1) {
            holder.signalView.setImageResource(R.drawable.server_signal);
        } else if (mode == 2) {
            holder.signalView.setImageResource(R.drawable.server_signal);
        } else if (mode == 3) {
            holder.signalView.setImageResource(R.drawable.server_signal_vip);
        }

        return view;
    }

}
