/*
 * Bottom toolbar with four menu entries and a save button; taps go to markListener, and the three
 * panel entries also receive selectedType, the entry last marked selected through
 * updateMenuSelection. After any tap the tapped view is disabled, and a delayed message to handler
 * turns it back on, which blocks rapid repeat taps. updateSaveButton and updateMenuSelection let
 * the caller restyle the bar from outside.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.marklib.R;

public class MarkDefaultBottomView extends MarkBaseView implements View.OnClickListener {

    /**
     * Message code that handler reacts to; messages with other codes are ignored.
     */
    public static final int SAVE_WHAT = 10000;
    public RelativeLayout softKeyboardLayout;
    public RelativeLayout typefaceLayout;
    public RelativeLayout paragraphLayout;
    public RelativeLayout addImageLayout;
    public TextView saveView;
    /**
     * Passed to the listener with each panel tap, so it reflects the selection made before that
     * tap is handled.
     */
    public MarkBaseView.Type selectedType;
    public Message pendingMessage;

    public MarkDefaultBottomView(Context context) {
        this(context, null);
    }

    public MarkDefaultBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_bottom_view, this);
        bindViews();
        setListeners();
    }

    private void bindViews() {
        softKeyboardLayout = findViewById(R.id.rlSoftKeyboard);
        typefaceLayout = findViewById(R.id.rlTypeface);
        paragraphLayout = findViewById(R.id.rlParagraph);
        addImageLayout = findViewById(R.id.rlAddImage);
        saveView = findViewById(R.id.tvSaveMark);
    }

    private void setListeners() {
        softKeyboardLayout.setOnClickListener(this);
        typefaceLayout.setOnClickListener(this);
        paragraphLayout.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    @Override
    public void updateSaveButton(int drawableId, String text) {
        // The background is always replaced, but an empty or null text keeps the current label.
        if (saveView != null) {
            saveView.setBackgroundResource(drawableId);
            if (!TextUtils.isEmpty(text)) {
                saveView.setText(text);
            }
        }
    }

    @Override
    public void updateMenuSelection(Type type, Boolean isSelected) {
        // Selecting resets all four entries, highlights only the one for type and stores type in
        // selectedType; for example selecting TYPEFACE after PARAGRAPH leaves only typeface
        // highlighted. Deselecting resets just that entry and leaves selectedType unchanged. A
        // null isSelected throws NullPointerException when unboxed.
        if (isSelected) {
            softKeyboardLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            typefaceLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            paragraphLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            addImageLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            selectedType = MarkBaseView.Type.NONE;

            if (type == MarkBaseView.Type.SOFTKEYBOARD) {//软件盘
                softKeyboardLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            } else if (type == MarkBaseView.Type.TYPEFACE) {//字体设置
                typefaceLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            } else if (type == MarkBaseView.Type.PARAGRAPH) {//段落设置
                paragraphLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            } else if (type == MarkBaseView.Type.ADDIMAGE) {//添加图片
                addImageLayout.setBackgroundResource(R.drawable.mark_menu_selected_radius_bg);
            }

            selectedType = type;
        } else {
            if (type == MarkBaseView.Type.SOFTKEYBOARD) {//软件盘
                softKeyboardLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            } else if (type == MarkBaseView.Type.TYPEFACE) {//字体设置
                typefaceLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            } else if (type == MarkBaseView.Type.PARAGRAPH) {//段落设置
                paragraphLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            } else if (type == MarkBaseView.Type.ADDIMAGE) {//添加图片
                addImageLayout.setBackgroundResource(R.drawable.btn_mark_menu_selector);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (markListener == null) {
            return;
        }

        if (v.getId() == R.id.rlSoftKeyboard) {//软键盘
            markListener.onSoftKeyboardClicked();
        } else if (v.getId() == R.id.rlTypeface) {//字体
            markListener.onTypefaceClicked(selectedType);
        } else if (v.getId() == R.id.rlParagraph) {//段落
            markListener.onParagraphClicked(selectedType);
        } else if (v.getId() == R.id.rlAddImage) {//添加图片
            markListener.onAddImageClicked(selectedType);
        } else if (v.getId() == R.id.tvSaveMark) {//保存
            markListener.onSaveClicked();
        }

        // Runs after the listener call whichever entry was tapped; the view stays disabled for 350
        // ms until handler re-enables it, so a second tap inside that window is not delivered.
        v.setEnabled(false);
        Message msg = new Message();
        // Only the latest message is kept here; earlier ones stay queued and each re-enables its
        // own view.
        pendingMessage = msg;
        pendingMessage.what = SAVE_WHAT;
        pendingMessage.obj = v;
        handler.sendMessageDelayed(pendingMessage, 350);
    }

    /**
     * Bound to the looper of the thread that builds the view, so the re-enable runs on that
     * thread. Field initialisers run before the constructor body, so it exists before any click
     * handler is attached.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == SAVE_WHAT) {
                try {
                    View view = (View) msg.obj;
                    if (view != null) {
                        view.setEnabled(true);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };
}
