/*
 * Holds the shared error result code, with the value -2.
 */
package play.war.backoffice;

public class ResponseCode {
    public static final int ERROR = -2;
}
