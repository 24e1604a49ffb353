// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromTop
}
