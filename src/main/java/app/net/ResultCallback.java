package app.net;

/**
 * Receives a server reply, or the error text of a failed request, under the tag the request was
 * made with.
 */
public interface ResultCallback {
    void onResult(String result, String tag, String... args);
}
