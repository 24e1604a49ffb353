// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.CosXmlService), written from the project's callers; it is not the SDK's code.
// The SDK is not available: the service holds nothing, and uploads through it fail (see COSXMLUploadTask).
package com.tencent.cos.xml;

public class CosXmlService {
}
