/*
 * A search header that inflates header_search into itself and reports to a SearchListener. Each
 * text change is sent as onInput, a search-key or Enter press as onSearch, and a back-button tap
 * as onBack. The constructor finds the views before attaching listeners. Every callback is skipped
 * while no listener is set, and submitting an empty query shows a toast instead of searching.
 */
package org.privevio.view;

import android.content.Context;
import android.text.Editable;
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

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import org.privevio.lib.view.ClearEditText;
import org.privevio.listener.SearchListener;

/**
 * 功能描述：搜索headerView
 */

public class SearchView extends RelativeLayout implements View.OnClickListener {
    private ClearEditText etSearch;
    private ImageButton ibtnBack;
    private SearchListener searchListener;

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    private View view;
    private LayoutParams layoutParams;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so the layout root's own parameters are dropped; the
        // MATCH_PARENT params set next make it fill this view once it is added.
        view = LayoutInflater.from(context).inflate(R.layout.header_search, null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        // initView must run before setListener, which dereferences etSearch and ibtnBack and would
        // fail on null fields.
        initView();
        setDatas();
        setListener();
        addView(view);
    }

    private void setDatas() {

    }

    private void setListener() {
        // With the search IME action set, the keyboard's action key arrives in onEditorAction as
        // IME_ACTION_SEARCH.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including clearing the field, so onInput can receive an
                // empty string.
                if (searchListener != null) {
                    searchListener.onInput(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent keyEvent) {
                // The second parameter carries the IME action id. Matching either the search
                // action or an Enter key event also covers keyboards that send Enter instead of
                // the action.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The key-up of a consumed Enter comes back here; only the action or key-down searches.
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // The text is read from the field rather than from the callback arguments; an
                    // empty field triggers the toast and no callback.
                    if (!StringUtils.isEmpty(etSearch.getText().toString())) {
                        if (searchListener != null) {
                            searchListener.onSearch(etSearch.getText().toString());
                        }
                    } else {
                        ToastUtils.show(getContext(), "搜索关键字不能为空！");
                    }

                    // The action is consumed, so the keyboard sends no Enter that would search again.
                    return true;
                }
                // Other actions are not consumed and fall back to the default editor handling.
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

    private void initView() {
        etSearch = view.findViewById(R.id.etSearch);
        ibtnBack = view.findViewById(R.id.ibtnBack);
        etSearch.setClearIco(R.mipmap.ico_white_clear);

    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this click listener, so no other view reaches
        // this method.
        if (view.getId() == R.id.ibtnBack) {
            if (searchListener != null) {
                searchListener.onBack();
            }
        }
    }
}
