package cc.norsavio.kdoclib.http.exception;

/**
 * A failed request of KdocHttp: no connection, or an HTTP status other than 2xx.
 */
public class YunException extends Exception {

    public int code;

    public YunException(int code, String message) {
        super(message);
        this.code = code;
    }

    public YunException(String message, Throwable cause) {
        super(message, cause);
        this.code = -1;
    }
}
