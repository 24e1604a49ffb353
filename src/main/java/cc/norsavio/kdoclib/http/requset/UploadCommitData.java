package cc.norsavio.kdoclib.http.requset;

/**
 * What commitUpload sends back after the file was put to the upload address: the file's SHA-1 and
 * the storage's ETag for it.
 */
public class UploadCommitData {
    public String sha1;
    public String etag;
}
