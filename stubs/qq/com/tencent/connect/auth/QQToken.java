// Stand-in for the QQ open SDK's QQToken (com.tencent.connect.auth), written from the project's callers; it is not the SDK's code.
package com.tencent.connect.auth;

public class QQToken {
    public QQToken(String appId) {
    }
}
