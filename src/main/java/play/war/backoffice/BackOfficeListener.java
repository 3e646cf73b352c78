/*
 * Callback interface BackOffice posts to the main thread after each initialize.
 */
package play.war.backoffice;

public interface BackOfficeListener {
    void onInitialize(boolean isInitialized);
}
