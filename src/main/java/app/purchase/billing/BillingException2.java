package app.purchase.billing;

/**
 * A billing call that can't start now: the helper is not set up, is disposed, or is busy with
 * another call.
 */
public class BillingException2 extends BillingException {
    public BillingException2(BillingResult result) {
        super(result);
    }
}
