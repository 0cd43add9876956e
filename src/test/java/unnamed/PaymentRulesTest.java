/*
 * Checks that startPayment refuses bad input by returning false and raising onError with a
 * specific ErrorCode, and that parseResponseTags splits a hex TLV string into a table keyed by
 * tag. Each test gets a new controller and a listener that records every callback from
 * ReaderTestBase.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * startPayment's input rules and the TLV parser behind parseResponseTags.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest extends ReaderTestBase {

    private void assertRefused(ErrorCode expected, String amount, String cashback, String currency,
            TransactionKind kind, CurrencyCharacter[] tags) {
        // Clearing first matters because await returns the first matching call, so an onError left
        // from an earlier refusal in the same test would otherwise be found.
        calls.clear();
        assertFalse(controller.startPayment(amount, cashback, currency, kind, tags));
        // Index 0 of a recorded call is the callback name; index 1 is its first argument.
        assertEquals(expected, await("onError")[1]);
    }

    @Test
    public void eachRefusalReportsItsErrorAndReturnsFalse() {
        // Four currency characters are expected to be refused even with an otherwise valid 840
        // payment.
        CurrencyCharacter[] four = { CurrencyCharacter.U, CurrencyCharacter.S, CurrencyCharacter.D, CurrencyCharacter.DOLLAR };
        assertRefused(ErrorCode.INPUT_INVALID, "12.50", "", "999", TransactionKind.GOODS, null);
        assertRefused(ErrorCode.INPUT_INVALID, "12.50", "", "84x", TransactionKind.GOODS, null);
        // Amount-shape failures are INPUT_INVALID_FORMAT rather than INPUT_INVALID: three decimals
        // under 840, and one decimal under 392.
        assertRefused(ErrorCode.INPUT_INVALID_FORMAT, "1.999", "", "840", TransactionKind.GOODS, null);
        assertRefused(ErrorCode.INPUT_INVALID_FORMAT, "12.5", "", "392", TransactionKind.GOODS, null);
        // A nonempty cashback with GOODS is CASHBACK_NOT_SUPPORTED, while the CASHBACK kind with
        // an empty cashback is INPUT_INVALID.
        assertRefused(ErrorCode.CASHBACK_NOT_SUPPORTED, "12.50", "1.00", "840", TransactionKind.GOODS, null);
        assertRefused(ErrorCode.INPUT_INVALID, "12.50", "", "840", TransactionKind.CASHBACK, null);
        assertRefused(ErrorCode.INPUT_INVALID, "12.50", "", "840", TransactionKind.GOODS, four);
        assertRefused(ErrorCode.INPUT_INVALID, "12.50", "", "840", null, null);
    }

    @Test
    public void parseResponseTagsReadsMultiByteTagsLongLengthsAndMaskedPan() {
        // Three tags: 9F02 with a one-byte length 06, 9F1F with the long form 81 03, meaning three
        // value bytes follow, and C4 with length 08.
        String tlv = "9F0206000000001250" + "9F1F8103313233" + "C408476173FFFFFF0010";
        Hashtable<?, ?> tags = ReaderController.parseResponseTags(tlv);
        assertEquals("000000001250", tags.get("9F02"));
        assertEquals("313233", tags.get("9F1F"));
        assertEquals("476173FFFFFF0010", tags.get("C4"));
        assertEquals("476173FFFFFF0010", tags.get("maskedPAN"));
        // Four entries: the three tags plus the maskedPAN key that C4 also fills.
        assertEquals(4, tags.size());
    }
}
