/*
 * Holds a single status integer that can only be read, since there is no setter.
 */
package cc.norsavio.customerlib.bean;

public class QiyuCustomerBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
