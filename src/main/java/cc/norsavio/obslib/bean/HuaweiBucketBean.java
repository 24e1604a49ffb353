/*
 * Carries a single bucket name, readable only through its getter.
 */
package cc.norsavio.obslib.bean;

public class HuaweiBucketBean {

    private String bucket;

    public String getBucket() {
        return bucket;
    }
}
