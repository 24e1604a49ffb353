/*
 * Holds storage credentials and upload tokens for several targets. The top level wraps a
 * QiniuDataBean, which groups one AsKeyBean key pair with three TokenBean entries for files,
 * images and the user. Each TokenBean pairs a bucket, key and upload token with a URL and a long
 * time. Every nested type is static and Serializable, so the whole tree can be serialized
 * together.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * The storage keys and upload tokens.
 */
public class QiniuTokenBean implements Serializable {
    /**
     * Unlike the answers that extend DataBean, this class declares its own data field directly.
     */
    private QiniuDataBean data;

    public QiniuDataBean getData() {
        return data;
    }

    public void setData(QiniuDataBean data) {
        this.data = data;
    }

    public static class QiniuDataBean implements Serializable {
        private AsKeyBean asKey;
        /**
         * file, img and user share the TokenBean type, so the same five properties describe each
         * upload target.
         */
        private TokenBean file;
        private TokenBean img;
        private TokenBean user;

        public AsKeyBean getAsKey() {
            return asKey;
        }

        public void setAsKey(AsKeyBean asKey) {
            this.asKey = asKey;
        }

        public TokenBean getFile() {
            return file;
        }

        public void setFile(TokenBean file) {
            this.file = file;
        }

        public TokenBean getImg() {
            return img;
        }

        public void setImg(TokenBean img) {
            this.img = img;
        }

        public TokenBean getUser() {
            return user;
        }

        public void setUser(TokenBean user) {
            this.user = user;
        }
    }

    public static class AsKeyBean implements Serializable {
        /**
         * Held once for the whole answer, apart from the three per-target tokens.
         */
        private String accessKey;
        private String secretKey;

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }
    }

    public static class TokenBean implements Serializable {
        private String bucket;
        private String key;
        private String uptoken;
        private String url;
        /**
         * time is a long with no unit fixed here, and nothing in this class compares it to the
         * clock.
         */
        private long time;

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getUptoken() {
            return uptoken;
        }

        public void setUptoken(String uptoken) {
            this.uptoken = uptoken;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
