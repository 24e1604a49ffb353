package cc.norsavio.lib.bean;

public class VipBean {

    private int id;
    private int type;
    private long vaildTime;
    // the plan's name and price, which the VIP page (vip.html) shows
    private String title;
    private float price;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getVaildTime() {
        return vaildTime;
    }
}
