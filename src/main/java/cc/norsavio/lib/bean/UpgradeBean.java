/*
 * Read-only holder of six values: the strings apkUrl, reason, repairDesc and repairTime, plus the
 * ints mustUp and repair.
 */
package cc.norsavio.lib.bean;

public class UpgradeBean {

    private String apkUrl;
    /**
     * mustUp and repair are ints, not booleans, so the caller decides what each number means.
     */
    private int mustUp;
    private String reason;
    private int repair;
    private String repairDesc;
    private String repairTime;

    public String getApkUrl() {
        return apkUrl;
    }

    public int getMustUp() {
        return mustUp;
    }

    public String getReason() {
        return reason;
    }

    public int getRepair() {
        return repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }
}
