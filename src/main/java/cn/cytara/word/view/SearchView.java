/*
 * Wraps an inflated header layout holding a ClearEditText and a back button, and turns their
 * events into SearchListener calls. Every text change is reported through onInput. A search action
 * or Enter key-down with non-empty text goes to onSearch, and a back tap goes to onBack. The
 * listener can be set at any time after construction, because each callback reads the field only
 * when its event fires.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;
import org.privevio.listener.SearchListener;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import org.privevio.lib.view.ClearEditText;

/**
 * Search header bar. It forwards text changes, search key presses and the back button to an
 * SearchListener; while no listener is set, every callback is skipped.
 */
public class SearchView extends RelativeLayout implements View.OnClickListener {

    private View view;
    private ClearEditText etSearch;
    /**
     * Clearing the text fires the text watcher, so a set listener receives onInput with an empty
     * string.
     */
    public void clearSearch() {
        if (etSearch != null) {
            etSearch.setText("");
        }
    }
    private ImageButton ibtnBack;
    private LayoutParams layoutParams;
    private SearchListener onSearchListener;

    public void setOnSearchListener(SearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with no parent, so the root's XML layout parameters are dropped;
        // the next lines supply MATCH_PARENT for both width and height instead.
        view = LayoutInflater.from(context).inflate(R.layout.header_search, null);
        layoutParams = new LayoutParams(-1, -1);
        view.setLayoutParams(layoutParams);
        // initView must run before setListener, which dereferences the views it looks up; the
        // child is attached only after it is wired.
        initView();
        setDatas();
        setListener();
        addView(view);
    }

    private void setListener() {
        // Makes the keyboard show a search action, which reaches the editor action listener below
        // as IME_ACTION_SEARCH.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onSearchListener != null) {
                    // Called for every change, including programmatic ones such as clearSearch,
                    // with the whole current text rather than only the changed range.
                    onSearchListener.onInput(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The key-up of a consumed Enter comes back here; only the action or key-down searches.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Input that StringUtils.isEmpty rejects shows a toast instead of searching,
                    // and the event is still consumed by returning true.
                    if (StringUtils.isEmpty(etSearch.getText().toString())) {
                        ToastUtils.show(getContext(), "搜索关键字不能为空！");
                    } else {
                        if (onSearchListener != null) {
                            onSearchListener.onSearch(etSearch.getText().toString());
                        }
                    }
                    return true;
                }
                // Returning false leaves other events unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        ibtnBack.setOnClickListener(this);
    }

    public void setRequestFocus() {
        if (etSearch != null) {
            etSearch.requestFocus();
        }
    }

    private void setDatas() {
    }

    private void initView() {
        etSearch = view.findViewById(R.id.etSearch);
        ibtnBack = view.findViewById(R.id.ibtnBack);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this class as its click listener, and any other id is
        // ignored.
        int i = v.getId();
        if (i == R.id.ibtnBack) {
            if (onSearchListener != null) {
                onSearchListener.onBack();
            }
        }
    }
}
