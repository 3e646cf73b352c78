package play.war.backoffice.net;

/**
 * callback for get server response.
 */
public interface ResponseListener {
    /**
     * responseCode is an HTTP code, -1 for empty or unparsable content, or ResponseCode.ERROR.
     */
    void response(String content, int responseCode);
}
