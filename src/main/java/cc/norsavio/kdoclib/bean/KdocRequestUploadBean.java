/*
 * Answer of requestUpload, nested as data.uploadinfo: put_auth.upload_url is the address
 * KdocHttp.upload puts the file to, and headers are the headers it must send with that PUT.
 */
package cc.norsavio.kdoclib.bean;

import java.util.Map;

public class KdocRequestUploadBean {

    private DataBean data;
    private String msg;
    private int stateCode;

    public DataBean getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public static class DataBean {

        private UploadinfoBean uploadinfo;

        public UploadinfoBean getUploadinfo() {
            return uploadinfo;
        }

        public static class UploadinfoBean {

            /**
             * Filled from a JSON object of name-value pairs; each pair is added to the PUT request
             * as one header.
             */
            private Map<String, String> headers;
            private PutAuthBean put_auth;

            public Map<String, String> getHeaders() {
                return headers;
            }

            public PutAuthBean getPut_auth() {
                return put_auth;
            }

            public static class PutAuthBean {

                private String upload_url;

                public String getUpload_url() {
                    return upload_url;
                }
            }
        }
    }
}
