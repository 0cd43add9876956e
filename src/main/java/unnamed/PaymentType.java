package unnamed;

/**
 * The transaction type that a secure reader is sent, mapped from TransactionKind.
 */
public enum PaymentType {
    /**
     * startPayment maps each TransactionKind to the constant of the same name here.
     */
    GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
}
