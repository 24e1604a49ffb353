package cc.norsavio.obslib.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

/**
 * Reads stored objects (backups, diffs, outlines) by their full address, as text.
 */
public interface ObsAskService {

    @GET
    Call<String> getFile(@Url String url, @HeaderMap Map<String, String> headers);
}
