/*
 * Mutable pair of mobile and pwd strings, each stored exactly as passed to its setter.
 */
package cc.norsavio.lib.bean;

public class UserBindingBean {

    private String mobile;
    private String pwd;

    public String getMobile() {
        return mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
