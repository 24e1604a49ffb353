// Stand-in for com.longtu.base.notice.InitListener, written from the project's callers; it is not the library's code.
// The set-up hooks a base activity or fragment calls in this order; the subclasses implement them.
package com.longtu.base.notice;

public interface InitListener {
    void setContentView();

    void initViews();

    void initDatas();

    void setDatas();

    void setListener();

    void ResumeDatas();
}
