package com.telririx.doclib.activity;

/**
 * The base of the old library's document screens (editors, previews, scanner and lists); they use
 * what BaseActivity offers.
 */
public abstract class BaseSecureActivity<T> extends BaseActivity<T> {
}
