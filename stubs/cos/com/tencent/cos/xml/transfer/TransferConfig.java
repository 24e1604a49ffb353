// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.transfer.TransferConfig), written from the project's callers; it is not the SDK's code.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    private TransferConfig() {
    }

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
