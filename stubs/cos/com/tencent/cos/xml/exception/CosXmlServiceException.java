// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.exception.CosXmlServiceException), written from the project's callers; it is not the SDK's code.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
}
