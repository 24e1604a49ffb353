package cc.norsavio.customerlib.listener;

/**
 * Told of a new customer-service message, with the text to show.
 */
public interface OnCustomerMsgListener {

    void onUnreadMessage(String title);
}
