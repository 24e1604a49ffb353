// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.transfer.TransferState), written from the project's callers; it is not the SDK's code.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    FAILED
}
