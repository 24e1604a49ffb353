/*
 * Holds every parameter needed to build the confirm popup later, when run is called. run sets
 * XPopup's global primary colour to bgColor and then shows a confirm popup. Its confirm and cancel
 * listeners report action back to activity, and its dismiss callback resets the colour.
 */
package cc.norsavio.kdoclib.activity;

import com.lxj.xpopup.XPopup;

/**
 * Shows a confirm popup whose buttons call back into the activity.
 */
class KdocDialogRunnable implements Runnable {
    public final BaseKdocActivity activity;
    public final int bgColor;
    public final String title;
    public final String content;
    public final String resultText;
    public final String buttonText;
    public final int action;
    public final boolean flag;

    public KdocDialogRunnable(BaseKdocActivity activity, int bgColor, String title, String content, String resultText, String buttonText, int action, boolean flag) {
        this.activity = activity;
        this.bgColor = bgColor;
        this.title = title;
        this.content = content;
        this.resultText = resultText;
        this.buttonText = buttonText;
        this.action = action;
        this.flag = flag;
    }

    @Override
    public void run() {
        // The primary colour is global and is set before the popup is built, so the popup takes
        // bgColor.
        XPopup.setPrimaryColor(bgColor);
        // In XPopup's asConfirm, resultText is the cancel-button text, buttonText is the
        // confirm-button text, and flag is the hide-cancel switch.
        new XPopup.Builder(activity)
                .setPopupCallback(new KdocDialogCallback(this))
                .asConfirm(title, content, resultText,
                        buttonText, new KdocDialogConfirmListener(this),
                        new KdocDialogCancelListener(this), flag)
                .show();
    }
}
