package cc.norsavio.kdoclib.http.requset;

import cc.norsavio.kdoclib.http.exception.YunException;
import cc.norsavio.utilslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls to the cloud document service that go outside the Retrofit API (cookie
 * requests and the file upload). They must run on a worker thread.
 */
public class KdocHttp {

    public static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * GET with the given headers; returns the body text of a 2xx answer.
     */
    public static String get(String url, Map<String, String> headers) throws YunException {
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, headers);
        try (Response response = getClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new YunException(response.code(), response.message());
            }
            return response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            throw new YunException(e.getMessage(), e);
        }
    }

    /**
     * PUTs the file to the upload address with the headers the upload request returned. A 2xx answer
     * gives the file's SHA-1 and the ETag header of the answer; any other status gives null.
     */
    public static UploadCommitData upload(String url, Map<String, String> headers, File file) throws YunException {
        Request.Builder builder = new Request.Builder().url(url).put(RequestBody.create(file, null));
        addHeaders(builder, headers);
        try (Response response = getClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            UploadCommitData data = new UploadCommitData();
            data.sha1 = FileUtils.getSha1(file.getPath());
            data.etag = response.header("ETag");
            return data;
        } catch (IOException e) {
            throw new YunException(e.getMessage(), e);
        }
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }
}
