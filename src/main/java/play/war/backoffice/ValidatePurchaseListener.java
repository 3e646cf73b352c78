package play.war.backoffice;

/**
 * This interface should be implemented to listen to validation results.
 */

public interface ValidatePurchaseListener {
    /**
     * This method will be called when there is a validation result.
     * @param transactionId the transaction ID
     * @param status the validation result
     */
    void onValidatePurchase(String transactionId, ValidationStatus status);
}
