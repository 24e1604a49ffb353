/*
 * Describes one share target: the app's package, the activity to launch in it, a display label, an
 * icon resource id and a menu position. It is Comparable, so sorting a list orders it by
 * sortOrder, smallest first.
 */
package cc.norsavio.sharelib.bean;

public class ShareIconBean implements Comparable<ShareIconBean> {

    public String activityName;
    public String packageName;
    public String label;
    public int iconRes;
    public int sortOrder;

    @Override
    public int compareTo(ShareIconBean o) {
        // Sorts in ascending sortOrder. For example, comparing 3 with 1 returns 2, so the entry
        // with 1 sorts first, and the synthetic "more" entry at 99999 sorts after every configured
        // app.
        return this.getSortOrder() - o.getSortOrder();
    }

    public String getActivityName() {
        return activityName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

}
