// Stand-in for the QQ open SDK's IUiListener (com.tencent.tauth), written from the project's callers; it is not the SDK's code.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    default void onWarning(int code) {
    }
}
