// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.listener.CosXmlProgressListener), written from the project's callers; it is not the SDK's code.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
