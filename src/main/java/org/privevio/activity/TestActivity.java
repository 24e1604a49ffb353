/*
 * Placeholder screen that only inflates activity_test; its lifecycle hooks and its click handler
 * do nothing.
 */
package org.privevio.activity;

import android.view.View;

import cn.cytara.word.R;

import org.privevio.lib.base.activity.BaseActivity;

public class TestActivity extends BaseActivity {

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_test);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initDatas() {

    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
