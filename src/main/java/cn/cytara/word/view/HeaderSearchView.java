/*
 * A search bar with a back button and a ClearEditText that submits a keyword when the keyboard's
 * search action or Enter fires. The constructor inflates the layout into itself, binds the two
 * views and configures them. A non-empty submission goes to listener.onSearchSubmit and then the
 * field is cleared. An empty one shows a toast and is not submitted. Back taps go to onBackClick.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.cytara.word.R;

public class HeaderSearchView extends RelativeLayout implements View.OnClickListener {

    public RelativeLayout backLayout;
    public ClearEditText searchEditText;
    public OnHeaderSearchListener listener;

    public HeaderSearchView(Context context) {
        this(context, null);
    }

    public HeaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.headersearchview, this);
        bindViews();
        setClickListeners();
    }

    public final void bindViews() {
        backLayout = findViewById(R.id.rlAppBack);
        searchEditText = findViewById(R.id.etSearch);
    }

    public final void setClickListeners() {
        backLayout.setOnClickListener(this);

        // The search action combined with a plain single-line text class makes the keyboard show a
        // search key instead of inserting a newline.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions arrive with a null event, while hardware or IME Enter arrives as a
                // key event. Either path counts as a submit.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The key-up of a consumed Enter comes back here; only the action or key-down searches.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    //搜索
                    if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                        if (null != listener) {
                            listener.onSearchSubmit(searchEditText.getText().toString());
                            searchEditText.setText("");
                        }
                    } else {
                        ToastUtils.showText(getContext(), "搜索关键字不能为空！");
                    }
                    return true;
                }
                // Any other action is not consumed, so the EditText's default handling applies.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a listener the back tap does nothing.
        if (null == listener) {
            return;
        }

        if (v.getId() == R.id.rlAppBack) {
            listener.onBackClick();
        }
    }

    public void setOnHeaderSearchListener(OnHeaderSearchListener listener) {
        this.listener = listener;
    }

    public interface OnHeaderSearchListener {
        void onBackClick();

        void onSearchSubmit(String key);
    }
}
