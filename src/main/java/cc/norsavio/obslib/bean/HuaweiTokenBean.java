/*
 * Groups one token response: a top-level token, endpoint and expiration, a nested credential
 * (access, secret, security token and its own expiration), and two bucket locations, one for
 * backups and one for history. It has only getters, so values stay null or 0 unless filled by
 * reflection.
 */
package cc.norsavio.obslib.bean;

public class HuaweiTokenBean {

    private BackupsBean backups;
    private CredentialBean credential;
    private String endpoint;
    private long expiration;
    private HistoryBean history;
    private String token;

    public BackupsBean getBackups() {
        return backups;
    }

    public CredentialBean getCredential() {
        return credential;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getExpiration() {
        return expiration;
    }

    public HistoryBean getHistory() {
        return history;
    }

    public String getToken() {
        return token;
    }

    /**
     * Backups and history buckets have the same shape, but only baseUrl has a getter, so the
     * bucket name cannot be read through this API.
     */
    public static class BackupsBean {

        private String baseUrl;
        private String bucket;

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    public static class CredentialBean {

        private String access;
        /**
         * Kept separately from the outer expiration, so the two values can differ.
         */
        private long expiration;
        private String secret;
        private String securitytoken;

        public String getAccess() {
            return access;
        }

        public long getExpiration() {
            return expiration;
        }

        public String getSecret() {
            return secret;
        }

        public String getSecuritytoken() {
            return securitytoken;
        }
    }

    public static class HistoryBean {

        private String baseUrl;
        private String bucket;

        public String getBaseUrl() {
            return baseUrl;
        }
    }
}
