package com.telririx.doclib.bean;

/**
 * The old backend's answer to a token refresh (wpsRefreshToken): new tokens, in the same form as
 * the token answer.
 */
public class WpsRefreshAccessTokenBean extends WpsAccessTokenBean {
}
