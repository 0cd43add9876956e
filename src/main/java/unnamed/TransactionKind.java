package unnamed;

/**
 * The kind of payment that startPayment runs.
 */
public enum TransactionKind {
    /**
     * With an empty cashback amount, startPayment refuses CASHBACK with INPUT_INVALID, as
     * PaymentRulesTest shows.
     */
    GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
}
