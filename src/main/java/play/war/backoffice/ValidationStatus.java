package play.war.backoffice;

/**
 * This enum indicates the validation status.
 */

public enum  ValidationStatus {
    /**
     * Outcome passed to ValidatePurchaseListener.onValidatePurchase.
     */
    NotValid,
    Valid,
    ValidAlreadySent
}
