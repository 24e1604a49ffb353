/*
 * Holds one temporary credential set for the AliOss store: an access key pair, a security token, a
 * bucket, an endpoint, a base URL and two expiry values. It has getters but no setters, so its
 * fields stay null or 0 unless filled by reflection.
 */
package cc.norsavio.obslib.bean;

public class AliOssStsTokenBean {

    private String accessKeyId;
    private String accessKeySecret;
    private String baseUrl;
    private String bucket;
    private String endpoint;
    private long expiration;
    private String securityToken;
    private long tempExpireIn;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public long getTempExpireIn() {
        return tempExpireIn;
    }
}
