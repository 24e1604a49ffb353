// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.exception.CosXmlClientException), written from the project's callers; it is not the SDK's code.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
