// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.model.CosXmlResult), written from the project's callers; it is not the SDK's code.
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
