/*
 * Holds the SDK version string as a public, non-final static field.
 */
package play.war.backoffice.utilities;

public class SDKVersion {
    public static String VERSION = "1.2.14";
}
