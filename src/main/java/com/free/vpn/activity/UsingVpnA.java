/*
 * Lets the user pick which installed launcher apps the shared AppListStore marks as selected, with
 * a header icon that selects all or clears. Installed apps load on an io thread through RxJava. On
 * the main thread, onComplete then attaches the adapter, hides the loading view and enables the
 * header icon. Rows and the header read and change the store directly, and the adapter reads the
 * store's installedApps on every call. A copy of the selection taken at creation is compared on
 * leaving; if the VPN is connected and the selection changed, ApplyChangedDialog decides whether
 * the profile is reset.
 */
package com.free.vpn.activity;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.proxy.apps.AppInfo;
import app.proxy.apps.AppListStore;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.VpnController;
import com.free.vpn.view.ApplyChangedDialog;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.secure.proxy.freevpn.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsingVpnA extends BaseActivity implements ApplyChangedDialog.ApplyChangedListener {

    /**
     * Built during the background load and null before then. That is why the header icon, whose
     * click calls notifyDataSetChanged, stays disabled until onComplete.
     */
    private AppAdapter appAdapter;
    private RecyclerView appList;
    private ApplyChangedDialog confirmDialog;
    private View loadingView;
    /**
     * A copy of the store's selection at creation, used on Back and Up to detect changes.
     */
    private List<AppInfo> initialSelected;
    private ImageView proxyAllIcon;
    /**
     * The load's subscription, kept so onDestroy can dispose it.
     */
    private Disposable appLoad;

    /**
     * Created lazily on first need, with this activity as the listener for its two buttons.
     */
    private ApplyChangedDialog getConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ApplyChangedDialog(this);
            confirmDialog.setListener(this);
        }
        return confirmDialog;
    }

    private void initAppList() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        proxyAllIcon = findViewById(R.id.proxy_all);
        proxyAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection selects everything; any selection clears everything. The
                // header uses the same inverted icons as the rows: selection_off while anything is
                // selected, selection_on when nothing is.
                if (AppListStore.getInstance(BaseApplication.getInstance()).selectedApps
                        .size() == 0) {
                    AppListStore.getInstance(BaseApplication.getInstance()).selectAll();
                    proxyAllIcon.setImageResource(R.drawable.selection_off);
                    appAdapter.notifyDataSetChanged();
                } else {
                    AppListStore.getInstance(BaseApplication.getInstance()).clearSelection();
                    proxyAllIcon.setImageResource(R.drawable.selection_on);
                    appAdapter.notifyDataSetChanged();
                }
            }
        });
        // Stays disabled until the adapter exists; onComplete enables it.
        proxyAllIcon.setEnabled(false);
        if (AppListStore.getInstance(BaseApplication.getInstance()).selectedApps.size() > 0) {
            proxyAllIcon.setImageResource(R.drawable.selection_off);
        } else {
            proxyAllIcon.setImageResource(R.drawable.selection_on);
        }

        loadingView = findViewById(R.id.loading);
        appList = findViewById(R.id.list);
        appList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appList.setItemAnimator(new DefaultItemAnimator());

        // Load the installed apps in the background, then show the list on the main thread
        Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppInfo>> e) {
                // No onNext is emitted. The loaded list goes into the store, and completion alone
                // tells the observer to show it.
                loadInstalledApps();
                appAdapter = new AppAdapter();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppInfo>>() {
                    @Override
                    public void onNext(List<AppInfo> appInfos) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        appLoad = d;
                    }

                    @Override
                    public void onComplete() {
                        // The adapter is attached only after the store has been filled, so its
                        // first item count already covers the loaded apps.
                        appList.setAdapter(appAdapter);
                        appList.setAlpha(0F);
                        appList.setVisibility(View.VISIBLE);
                        // A 1 ms duration makes the fade-in and fade-out effectively an immediate
                        // swap.
                        appList.animate().alpha(1F).setDuration(1);

                        loadingView.animate().alpha(0F).setDuration(1).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Set to GONE once faded, so the invisible loading view no longer
                                // takes part in layout or touch.
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        proxyAllIcon.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load still ends the loading state; the list shows what the store
                        // already holds.
                        appAdapter = new AppAdapter();
                        onComplete();
                    }
                });
    }

    @Override
    public void onNegative() {
        finish();
        VpnController.getInstance().setProfile(null);
    }

    @Override
    public void onPositive() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only when the VPN is connected and AppUtils.containsSameItems
        // reports that the selection differs from the copy taken at creation; otherwise Back
        // behaves normally.
        if (VpnController.getInstance().isConnected() && !AppUtils.containsSameItems(AppListStore.getInstance(this).selectedApps, initialSelected)) {
            getConfirmDialog().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apps);

        initAppList();
        initialSelected = new ArrayList<>();
        // Without a selection list in the store, the copy stays empty instead of failing.
        if (AppListStore.getInstance(this).selectedApps != null) {
            initialSelected.addAll(AppListStore.getInstance(this).selectedApps);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running must not reach this screen once it is gone.
        appLoad.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back: when the dialog is shown the event is consumed with true;
                // otherwise the screen finishes and the item also goes to the superclass.
                if (VpnController.getInstance().isConnected() && !AppUtils.containsSameItems(AppListStore.getInstance(this).selectedApps, initialSelected)) {
                    getConfirmDialog().show();
                    return true;
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists launcher activities sorted by display name and excludes this app's own package. An app
     * with several launcher activities appears once per activity. If installedApps is null nothing
     * is loaded. Called on a background thread; the list is built apart and then put in the store
     * whole, so two loads at once cannot mix their entries.
     */
    public void loadInstalledApps() {
        PackageManager packageManager = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(mainIntent, 0);
        // Sorting happens before filtering, so the kept entries stay in display-name order.
        Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(packageManager));
        if (AppListStore.getInstance(this).installedApps != null) {
            List<AppInfo> installedApps = new ArrayList<>();
            for (ResolveInfo ri : launchables) {
                String pkgName = ri.activityInfo.packageName;
                String label = ri.loadLabel(packageManager).toString();
                // Labels and icons are loaded here on the background thread; bind only sets the
                // stored values.
                Drawable icon = ri.loadIcon(packageManager);
                AppInfo appInfo = new AppInfo();
                appInfo.setLabel(label);
                appInfo.setPackageName(pkgName);
                appInfo.setIcon(icon);
                if (!appInfo.getPackageName().equals(getPackageName())) {
                    installedApps.add(appInfo);
                }
            }
            AppListStore.getInstance(this).installedApps = installedApps;
        }
    }

    /**
     * Holds no list of its own. Every call reads the store's installedApps, so the rows reflect
     * the store at bind time. getSectionTitle gives the fast-scroll bubble each row's label.
     */
    class AppAdapter extends RecyclerView.Adapter<AppViewHolder> implements SectionTitleProvider {
        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_app_info, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            AppInfo info = AppListStore.getInstance(UsingVpnA.this).installedApps.get(position);
            holder.bind(info);
        }

        @Override
        public int getItemCount() {
            return AppListStore.getInstance(UsingVpnA.this).installedApps.size();
        }

        @Override
        public String getSectionTitle(int position) {
            return AppListStore.getInstance(UsingVpnA.this).installedApps.get(position).getLabel();
        }
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppInfo appInfo;
        private ImageView iconView;
        private ImageView stateView;
        private TextView labelView;

        /**
         * Read from the store at bind time; a click flips this cached value rather than asking the
         * store again.
         */
        private Boolean selected = false;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.itemicon);
            stateView = itemView.findViewById(R.id.iv_choose_state);
            labelView = itemView.findViewById(R.id.tv_app_label);
            itemView.setOnClickListener(this);
        }

        void bind(AppInfo info) {
            this.appInfo = info;
            selected = AppListStore.getInstance(UsingVpnA.this).isAppSelected(info.getPackageName());
            iconView.setImageDrawable(info.getIcon());
            labelView.setText(info.getLabel());
            // selection_off marks a selected app
            if (selected) {
                stateView.setImageResource(R.drawable.selection_off);
            } else {
                stateView.setImageResource(R.drawable.selection_on);
            }

        }

        @Override
        public void onClick(View v) {
            // The store and the row icon change according to the cached state, which then flips.
            // For example, tapping the only selected app removes it, the selection becomes empty,
            // and the header changes to selection_on.
            Boolean selected = this.selected;
            if (selected) {
                AppListStore.getInstance(UsingVpnA.this).removeApp(appInfo.getPackageName());
                stateView.setImageResource(R.drawable.selection_on);
            } else {
                AppListStore.getInstance(UsingVpnA.this).addApp(appInfo.getPackageName());
                stateView.setImageResource(R.drawable.selection_off);
            }
            this.selected = !selected;
            if (AppListStore.getInstance(BaseApplication.getInstance()).selectedApps.size() == 0) {
                proxyAllIcon.setImageResource(R.drawable.selection_on);
                // Rebinds every visible row so each re-reads its state from the store after the
                // change.
                appAdapter.notifyDataSetChanged();
            } else {
                proxyAllIcon.setImageResource(R.drawable.selection_off);
                appAdapter.notifyDataSetChanged();
            }
        }
    }
}
