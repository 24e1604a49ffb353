package cc.norsavio.lib.bean;

public class VipBean {

    private int id;
    private int type;
    private long vaildTime;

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
