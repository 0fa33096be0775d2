package app.purchase.billing;

/**
 * A billing call that failed with the given result.
 */
public class BillingException extends Exception {
    public BillingException(BillingResult result) {
        super(result.toString());
    }
}
