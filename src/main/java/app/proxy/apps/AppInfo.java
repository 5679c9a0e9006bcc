/*
 * Holds an app's label, package name and icon, all filled in through setters; ordering and
 * equality look only at the package name.
 */
package app.proxy.apps;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable {
    private String label;
    private String packageName;
    private Drawable icon;

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(Object another) {
        return Integer.compare(((AppInfo)another).getPackageName().hashCode(), packageName.hashCode());
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object obj) {
        return ((AppInfo)obj).getPackageName().equals(packageName);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
}
