/*
 * Drives a card reader over an audio link or a Bluetooth 2 or 4 link, or hands each public call to
 * secureController while secureMode is set. Public methods such as startCardRead, startPayment,
 * setBacklight and sendEncryptedData check the mode and input, build a DataFrame with a one-byte
 * type, and pass it to sendFrame, which routes it by currentMode to AudioController or the
 * KeyConstants connection. Frames from the device come in through handleFrame and bufferPacket,
 * and every listener event is posted as a task to mainHandler. All state is static and shared: the
 * link mode, the pending payment values with amountPending, the outgoing block cursor, and
 * counters kept in appContext's preferences. getInstance must run first, because the constructor
 * creates packetBuffer and connection, which most methods dereference.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The constructor is private and getInstance keeps the first instance it builds, so there is one
 * controller per process and every field below is static.
 */
public class ReaderController {

    protected static final byte[] magicBytes = {-52, 109, 97, 29};
    protected static byte[] variantBytes = {67, 66, 47, 78, 111, 80, 97};

    /**
     * Set by the constructor and read by saveCounters, saveApplication and startBluetooth4, so
     * those calls need getInstance to have run first.
     */
    static Context appContext;
    /**
     * Replaced on every getInstance call, so it always holds the listener from the latest call.
     */
    protected static ReaderListener listener;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that loads this class,
     * so that thread must have a Looper, and every task posted by the notify methods runs on it.
     */
    static Handler mainHandler = new Handler();
    /**
     * Receive-side state created in the constructor; commands reset it before they send, and
     * bufferPacket compares its getSequence with each incoming frame's type before recording the
     * frame.
     */
    private static ReaderContext packetBuffer;
    /**
     * While secureMode is true, public calls go to this object instead of the local link;
     * resetConnection sets it to null.
     */
    protected static ConnectionHandler secureController;
    /**
     * Chooses the link in every routing branch; NONE and SERIAL match no route in sendFrame or
     * handleFrame, and in bufferPacket they reset no link.
     */
    private static ConnectionType currentMode;
    
    /**
     * Once set, getInstance returns this object and never builds another.
     */
    protected static ReaderController instance;

    /**
     * When true, the public methods delegate to secureController and skip the plug check and the
     * local input checks; closeSession and notifyReset set it back to false.
     */
    protected static boolean secureMode = false;
    /**
     * Only handleFrame sets this, on codes -16 and -14; handleFrame clears it at the start of
     * every call, and sendFrame clears it whenever it sends a DataFrame.
     */
    protected static boolean commandAck = false;
    
    /**
     * Chosen once in the static block from the phone model, and sent as the single payload byte of
     * frame types 122 and 124, which startCardRead and startPayment send.
     */
    protected static byte modelFlag;
    
    /**
     * Model tier of 2000, 4000 or 7350 set in the static block; in this class it is read only
     * there, to derive modelFlag, and sendDataBlock declares its own local of the same name.
     */
    private static int packetSize;
    
    /**
     * Cleared each time sendFrame sends a DataFrame.
     */
    private static boolean cardRequested = false;

    // total number of batches
    private static int batchCount = -1;
    
    // set when the device asks for the amount before it has been set
    private static boolean amountPending = false;
    /**
     * startPayment stores these after it checks them, and sendPaymentRequest reads them; "0" and
     * an empty currency code are the defaults that resetState restores after each send and on
     * session changes.
     */
    private static String amount = "0";
    private static String cashbackAmount = "0";
    private static String currencyCode = "";
    /**
     * null means no payment is set up; startPaymentIfReady checks this to decide whether to send
     * the values now or ask the caller for them.
     */
    private static TransactionKind transactionType = null;
    /**
     * The tag choices given to startPayment, one to three when not null; they go into the payment
     * data only if tagsEnabled is also true.
     */
    private static CurrencyCharacter[] cardTags = null;
    protected static boolean tagsEnabled = false;
    private static byte[] cachedBytes = null;
    
    /**
     * Hex-decoded bytes from the latest sendEncryptedData call, which sendDataBlock sends in
     * fixed-size blocks.
     */
    static byte[] dataToSend;
    /**
     * Counts blocks, not bytes, because sendDataBlock multiplies it by the block size;
     * sendEncryptedData resets it to 0, and nothing in this class increments it.
     */
    static int dataOffset = 0;

    // session counters and application of the secure session tasks, kept in appContext's preferences
    static String sequenceNumber = "0";
    static String batchNumber = "0";
    static String mFCApp = "";
    static boolean preparing = false;
    static boolean remoteOptionSet = false;
    static final ResponseTimer responseTimer = new ResponseTimer();

    protected static boolean isActive = false;

    // table for number of decimals each currency has
    protected static final Hashtable currencyDecimals = new Hashtable();
    /**
     * Selects the task that notifyDebugResult posts; at its default of false, FlagTextTask is
     * posted.
     */
    private static boolean debugMode;
    static {
        // Marks the first model list; it changes only the low bit of modelFlag and never the
        // packet tier.
        boolean isLegacy = false;
        
        // Exact case-insensitive model matches; a model here can also be on a tier list below, and
        // the two results are combined in modelFlag.
        if (Build.MODEL.equalsIgnoreCase("mb860") ||
            Build.MODEL.equalsIgnoreCase("droid2") ||
            Build.MODEL.equalsIgnoreCase("LG-P920") ||
            Build.MODEL.equalsIgnoreCase("DROIDX") ||
            Build.MODEL.equalsIgnoreCase("MB525") ||
            Build.MODEL.equalsIgnoreCase("ME722") ||
            Build.MODEL.equalsIgnoreCase("MT870") ||
            Build.MODEL.equalsIgnoreCase("XT800") ||
            Build.MODEL.equalsIgnoreCase("XT882") ||
            Build.MODEL.equalsIgnoreCase("ME600") ||
            Build.MODEL.equalsIgnoreCase("HTC T528w") ||
            Build.MODEL.equalsIgnoreCase("milestone") ||
            Build.MODEL.equalsIgnoreCase("MB855") ||
            Build.MODEL.equalsIgnoreCase("DROID RAZR HD") ||
            Build.MODEL.equalsIgnoreCase("MT680") ||
            Build.MODEL.equalsIgnoreCase("GT-P3110") ||
            Build.MODEL.equalsIgnoreCase("XT702") ||
            Build.MODEL.equalsIgnoreCase("ST25i") ||
            Build.MODEL.equalsIgnoreCase("Q10") ||
            Build.MODEL.equalsIgnoreCase("ME525+") ||
            Build.MODEL.equalsIgnoreCase("MB612") ||
            Build.MODEL.equalsIgnoreCase("XT1058") ||
            Build.MODEL.equalsIgnoreCase("DROID Pro") ||
            Build.MODEL.equalsIgnoreCase("DROID X2") ||
            Build.MODEL.equalsIgnoreCase("Motorola Electrify") ||
            Build.MODEL.equalsIgnoreCase("MT620")) {
            isLegacy = true;
        }
        
        // First tier: listed models get the smallest size, 2000, and since this chain is tested
        // first it wins over the lists that follow.
        if (Build.MODEL.equalsIgnoreCase("L39H") ||
            Build.MODEL.equalsIgnoreCase("C6902") ||
            Build.MODEL.equalsIgnoreCase("C6903") ||
            Build.MODEL.equalsIgnoreCase("C6906") ||
            Build.MODEL.equalsIgnoreCase("GT-I8268") ||
            Build.MODEL.equalsIgnoreCase("vivo S3") ||
            Build.MODEL.equalsIgnoreCase("G17") ||
            Build.MODEL.equalsIgnoreCase("GHONG W100") ||
            Build.MODEL.equalsIgnoreCase("Lenovo A65") ||
            Build.MODEL.equalsIgnoreCase("Lenovo A366t") ||
            Build.MODEL.equalsIgnoreCase("Lenovo A520") ||
            Build.MODEL.equalsIgnoreCase("Lenovo A500") ||
            Build.MODEL.equalsIgnoreCase("XT390") ||
            Build.MODEL.equalsIgnoreCase("VS930 4G") ||
            Build.MODEL.equalsIgnoreCase("GT-S6102") ||
            Build.MODEL.equalsIgnoreCase("SCH-R680") ||
            Build.MODEL.equalsIgnoreCase("MT620") ||
            Build.MODEL.equalsIgnoreCase("Huawei-M835") ||
            Build.MODEL.equalsIgnoreCase("VS840 4G") ||
            Build.MODEL.equalsIgnoreCase("LG-LS840") ||
            Build.MODEL.equalsIgnoreCase("LG-P999") ||
            Build.MODEL.equalsIgnoreCase("SCH-I200") ||
            Build.MODEL.equalsIgnoreCase("SGH-T769") ||
            Build.MODEL.equalsIgnoreCase("HUAWEI T8950") ||
            Build.MODEL.equalsIgnoreCase("YUSUN--W 800") ||
            Build.MODEL.equalsIgnoreCase("ZTE-T U830") ||
            Build.MODEL.equalsIgnoreCase("IM-A850K")) {
            packetSize = 2000;
        } else if (Build.MODEL.equalsIgnoreCase("Lenovo A360") ||
                   Build.MODEL.equalsIgnoreCase("Lenovo A690") ||
                   Build.MODEL.equalsIgnoreCase("Lenovo A789") || 
                   Build.MODEL.equalsIgnoreCase("Lenovo A798T") ||
                   Build.MODEL.equalsIgnoreCase("Lenovo S720") ||
                   Build.MODEL.equalsIgnoreCase("Lenovo S880") ||
                   Build.MODEL.equalsIgnoreCase("Nexus One") ||
                   Build.MODEL.equalsIgnoreCase("HTC One X") ||
                   Build.MODEL.equalsIgnoreCase("HTC X920e") ||
                   Build.MODEL.equalsIgnoreCase("TOOKY T1982") ||
                   Build.MODEL.equalsIgnoreCase("TOOKY T85") ||
                   Build.MODEL.equalsIgnoreCase("Hyundai H6") ||
                   Build.MODEL.equalsIgnoreCase("HUAWEI T8951") ||
                   Build.MODEL.equalsIgnoreCase("R801") ||
                   Build.MODEL.equalsIgnoreCase("XT800") ||
                   Build.MODEL.equalsIgnoreCase("MI 1SC") ||
                   Build.MODEL.equalsIgnoreCase("MI-One Plus") ||
                   Build.MODEL.equalsIgnoreCase("MI 2") ||
                   Build.MODEL.equalsIgnoreCase("MI 2S") ||
                   Build.MODEL.equalsIgnoreCase("LG-LS970") ||
                   Build.MODEL.equalsIgnoreCase("LG-E975") ||
                   Build.MODEL.equalsIgnoreCase("ST25i") ||
                   Build.MODEL.equalsIgnoreCase("LT22i") ||
                   Build.MODEL.equalsIgnoreCase("K-Touch W619") ||
                   Build.MODEL.equalsIgnoreCase("U705T") ||
                   Build.MODEL.equalsIgnoreCase("HTC One X+") ||
                   Build.MODEL.equalsIgnoreCase("C771") ||
                   Build.MODEL.equalsIgnoreCase("ADR6400L") ||
                   Build.MODEL.equalsIgnoreCase("VS920 4G") ||
                   Build.MODEL.equalsIgnoreCase("LG-E739") ||
                   Build.MODEL.equalsIgnoreCase("LG-MS840") ||
                   Build.MODEL.equalsIgnoreCase("7260A") ||
                   Build.MODEL.equalsIgnoreCase("Lenovo P700i") ||
                   Build.MODEL.equalsIgnoreCase("R811") ||
                   Build.MODEL.equalsIgnoreCase("GT-I9082i") ||
                   Build.MODEL.equalsIgnoreCase("R821T") ||
                   Build.MODEL.equalsIgnoreCase("2013022") ||
                   Build.MODEL.equalsIgnoreCase("Lenovo A750") ||
                   Build.MODEL.equalsIgnoreCase("H30-T00") ||
                   Build.MODEL.equalsIgnoreCase("HTC S720t") ||
                   Build.MODEL.equalsIgnoreCase("GT-I9082") ||
                   Build.MODEL.equalsIgnoreCase("S36h") ||
                   Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717") ||
                   Build.MODEL.equalsIgnoreCase("SM-N9009") ||
                   Build.MODEL.equalsIgnoreCase("SM-N9005") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9300") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9305") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E210") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-T999") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I747") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R530") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I535") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L710") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9308") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I939") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N064") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-06D") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N035") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-03E") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-J021") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCL21") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7500") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7510") ||
                   Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I905")) {
            // Second tier, 4000. The later entries use contains on the upper-cased model, so model
            // names with extra suffixes still match, and Locale.ENGLISH makes the upper-casing the
            // same whatever the phone's language.
            packetSize = 4000;
        } else {
            // A model on neither list gets the largest size.
            packetSize = 7350;
        }
        
        // Both facts go into one byte: bit 0x01 marks the legacy list, and the tier gives 2 for
        // 2000, 0 for 4000 and 0x10 otherwise. For example, a model on the legacy list and the
        // 2000 list gets 2 | 1 = 3, and a model on no list gets 0x10.
        if (isLegacy) {
            if (packetSize == 2000) {
                modelFlag = 3;
            } else if (packetSize == 4000) {
                modelFlag = 1;
            } else {
                modelFlag = 0x11;
            }
        } else {
            if (packetSize == 2000) {
                modelFlag = 2;
            } else if (packetSize == 4000) {
                modelFlag = 0;
            } else {
                modelFlag = 0x10;
            }
        }

        // Keys are four-character zero-padded currency codes, mapped to the number of digits after
        // the decimal point; startPayment pads its code to four characters before the lookup and
        // rejects codes that are not here. These first entries have no decimal digits, so their
        // amounts must be whole numbers.
        currencyDecimals.put("0108", 0);
        currencyDecimals.put("0152", 0);
        currencyDecimals.put("0174", 0);
        currencyDecimals.put("0262", 0);
        currencyDecimals.put("0324", 0);
        currencyDecimals.put("0352", 0);
        currencyDecimals.put("0392", 0);
        currencyDecimals.put("0410", 0);
        currencyDecimals.put("0548", 0);
        currencyDecimals.put("0600", 0);
        currencyDecimals.put("0646", 0);
        currencyDecimals.put("0704", 0);
        currencyDecimals.put("0800", 0);
        currencyDecimals.put("0940", 0);
        currencyDecimals.put("0950", 0);
        currencyDecimals.put("0952", 0);
        currencyDecimals.put("0953", 0);
        currencyDecimals.put("0974", 0);
        currencyDecimals.put("0990", 0);

        // Two-decimal currencies; two is also what sendPaymentRequest uses for a code that is not
        // in the table.
        currencyDecimals.put("0008", 2);
        currencyDecimals.put("0012", 2);
        currencyDecimals.put("0032", 2);
        currencyDecimals.put("0036", 2);
        currencyDecimals.put("0044", 2);
        currencyDecimals.put("0050", 2);
        currencyDecimals.put("0051", 2);
        currencyDecimals.put("0052", 2);
        currencyDecimals.put("0060", 2);
        currencyDecimals.put("0064", 2);
        currencyDecimals.put("0068", 2);
        currencyDecimals.put("0072", 2);
        currencyDecimals.put("0084", 2);
        currencyDecimals.put("0090", 2);
        currencyDecimals.put("0096", 2);
        currencyDecimals.put("0104", 2);
        currencyDecimals.put("0116", 2);
        currencyDecimals.put("0124", 2);
        currencyDecimals.put("0132", 2);
        currencyDecimals.put("0136", 2);
        currencyDecimals.put("0144", 2);
        currencyDecimals.put("0156", 2);
        currencyDecimals.put("0170", 2);
        currencyDecimals.put("0188", 2);
        currencyDecimals.put("0191", 2);
        currencyDecimals.put("0192", 2);
        currencyDecimals.put("0203", 2);
        currencyDecimals.put("0208", 2);
        currencyDecimals.put("0214", 2);
        currencyDecimals.put("0222", 2);
        currencyDecimals.put("0230", 2);
        currencyDecimals.put("0232", 2);
        currencyDecimals.put("0238", 2);
        currencyDecimals.put("0242", 2);
        currencyDecimals.put("0270", 2);
        currencyDecimals.put("0292", 2);
        currencyDecimals.put("0320", 2);
        currencyDecimals.put("0328", 2);
        currencyDecimals.put("0332", 2);
        currencyDecimals.put("0340", 2);
        currencyDecimals.put("0344", 2);
        currencyDecimals.put("0348", 2);
        currencyDecimals.put("0356", 2);
        currencyDecimals.put("0360", 2);
        currencyDecimals.put("0364", 2);
        currencyDecimals.put("0376", 2);
        currencyDecimals.put("0388", 2);
        currencyDecimals.put("0398", 2);
        currencyDecimals.put("0404", 2);
        currencyDecimals.put("0408", 2);
        currencyDecimals.put("0417", 2);
        currencyDecimals.put("0418", 2);
        currencyDecimals.put("0422", 2);
        currencyDecimals.put("0426", 2);
        currencyDecimals.put("0428", 2);
        currencyDecimals.put("0430", 2);
        currencyDecimals.put("0440", 2);
        currencyDecimals.put("0446", 2);
        currencyDecimals.put("0454", 2);
        currencyDecimals.put("0458", 2);
        currencyDecimals.put("0462", 2);
        currencyDecimals.put("0478", 2);
        currencyDecimals.put("0480", 2);
        currencyDecimals.put("0484", 2);
        currencyDecimals.put("0496", 2);
        currencyDecimals.put("0498", 2);
        currencyDecimals.put("0504", 2);
        currencyDecimals.put("0516", 2);
        currencyDecimals.put("0524", 2);
        currencyDecimals.put("0532", 2);
        currencyDecimals.put("0533", 2);
        currencyDecimals.put("0554", 2);
        currencyDecimals.put("0558", 2);
        currencyDecimals.put("0566", 2);
        currencyDecimals.put("0578", 2);
        currencyDecimals.put("0586", 2);
        currencyDecimals.put("0590", 2);
        currencyDecimals.put("0598", 2);
        currencyDecimals.put("0604", 2);
        currencyDecimals.put("0608", 2);
        currencyDecimals.put("0634", 2);
        currencyDecimals.put("0643", 2);
        currencyDecimals.put("0654", 2);
        currencyDecimals.put("0678", 2);
        currencyDecimals.put("0682", 2);
        currencyDecimals.put("0690", 2);
        currencyDecimals.put("0694", 2);
        currencyDecimals.put("0702", 2);
        currencyDecimals.put("0706", 2);
        currencyDecimals.put("0710", 2);
        currencyDecimals.put("0728", 2);
        currencyDecimals.put("0748", 2);
        currencyDecimals.put("0752", 2);
        currencyDecimals.put("0756", 2);
        currencyDecimals.put("0760", 2);
        currencyDecimals.put("0764", 2);
        currencyDecimals.put("0776", 2);
        currencyDecimals.put("0780", 2);
        currencyDecimals.put("0784", 2);
        currencyDecimals.put("0807", 2);
        currencyDecimals.put("0818", 2);
        currencyDecimals.put("0826", 2);
        currencyDecimals.put("0834", 2);
        currencyDecimals.put("0840", 2);
        currencyDecimals.put("0858", 2);
        currencyDecimals.put("0860", 2);
        currencyDecimals.put("0882", 2);
        currencyDecimals.put("0886", 2);
        currencyDecimals.put("0901", 2);
        currencyDecimals.put("0931", 2);
        currencyDecimals.put("0932", 2);
        currencyDecimals.put("0934", 2);
        currencyDecimals.put("0936", 2);
        currencyDecimals.put("0937", 2);
        currencyDecimals.put("0938", 2);
        currencyDecimals.put("0941", 2);
        currencyDecimals.put("0943", 2);
        currencyDecimals.put("0944", 2);
        currencyDecimals.put("0946", 2);
        currencyDecimals.put("0947", 2);
        currencyDecimals.put("0948", 2);
        currencyDecimals.put("0949", 2);
        currencyDecimals.put("0951", 2);
        currencyDecimals.put("0967", 2);
        currencyDecimals.put("0968", 2);
        currencyDecimals.put("0969", 2);
        currencyDecimals.put("0970", 2);
        currencyDecimals.put("0971", 2);
        currencyDecimals.put("0972", 2);
        currencyDecimals.put("0973", 2);
        currencyDecimals.put("0975", 2);
        currencyDecimals.put("0976", 2);
        currencyDecimals.put("0977", 2);
        currencyDecimals.put("0978", 2);
        currencyDecimals.put("0979", 2);
        currencyDecimals.put("0980", 2);
        currencyDecimals.put("0981", 2);
        currencyDecimals.put("0984", 2);
        currencyDecimals.put("0985", 2);
        currencyDecimals.put("0986", 2);
        currencyDecimals.put("0997", 2);
        currencyDecimals.put("0998", 2);

        // Three-decimal currencies: the amount field holds 12 digits in all, so these amounts
        // allow at most 9 integer digits and 3 fractional digits.
        currencyDecimals.put("0048", 3);
        currencyDecimals.put("0368", 3);
        currencyDecimals.put("0400", 3);
        currencyDecimals.put("0414", 3);
        currencyDecimals.put("0434", 3);
        currencyDecimals.put("0512", 3);
        currencyDecimals.put("0788", 3);
    }

    // the link is connected and not waiting for a secure session
    final boolean isReady() {
        // Reads the flag that resetConnection clears when the link is Bluetooth 2.
        return connection.ready;
    }

    /**
     * Writes both counters as strings to the private "reader" preferences; apply() updates memory
     * at once and writes to disk in the background, so the caller does not wait for the disk.
     */
    static void saveCounters() {
        appContext.getSharedPreferences("reader", Context.MODE_PRIVATE).edit()
                .putString("sequenceNumber", sequenceNumber).putString("batchNumber", batchNumber).apply();
    }

    /**
     * Uses the same preferences file as saveCounters but its own key, so the two saves leave each
     * other's values in place.
     */
    static void saveApplication() {
        appContext.getSharedPreferences("reader", Context.MODE_PRIVATE).edit().putString("mFCApp", mFCApp).apply();
    }

    // the two counters, one byte each
    static byte[] resetPayload() {
        // Both strings must parse as decimal integers, or NumberFormatException propagates; the
        // cast keeps only the low 8 bits, so "5" gives 0x05 but "300" gives 44.
        return new byte[] { (byte) Integer.parseInt(sequenceNumber), (byte) Integer.parseInt(batchNumber) };
    }

    // clears the receive buffer and the payment values before a secure session starts
    static void prepareSession() {
        // Needs getInstance to have run, because packetBuffer is created in the constructor.
        packetBuffer.reset();
        resetState();
    }

    /**
     * Only records the mode and does not start or stop any link, unlike startBluetooth2 and
     * startBluetooth4, which check the current mode first.
     */
    protected static void setMode(ConnectionType mode) {
        currentMode = mode;
    }

    protected static ConnectionType getMode() {
        return currentMode;
    }

    protected static void closeSession() {
        try {
            // Calls the OTA controller's internalFunction1(true, "") and discards any Throwable,
            // so the local teardown below always runs, even when that controller cannot be
            // obtained.
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
        } catch (Throwable e) {
        }
        
        // Clearing secureMode sends later public calls back to the local link code, and with NONE,
        // sendFrame reports COMM_LINK_UNINITIALIZED until a link is started again.
        secureMode = false;
        currentMode = ConnectionType.NONE;
        
        resetState();

        // The state is already reset by the time the listener sees CloseTask on mainHandler's
        // thread.
        mainHandler.post(new CloseTask());
    }

    /**
     * Leaves cardTags, amountPending and packetBuffer alone; a caller that needs those cleared
     * does it itself, as sendPaymentRequest does with amountPending.
     */
    protected static void resetState() {
        // set amount to 0
        amount = "0";
        cashbackAmount = "0";
        
        // A null type makes startPaymentIfReady wait for a new startPayment call instead of
        // sending stale values.
        transactionType = null;

        // set currency code to empty string
        currencyCode = "";
    }
    
    protected static byte[] responseData;

    /**
     * Dispatches a control frame by its code: -16 and -14 acknowledge, -15 rejects the command
     * pending on the link, -13 reports a timeout, -12 is dropped, -11 and -10 report battery
     * levels, and any other code is forwarded. After a timeout, a battery code or an unlisted
     * code, the frame goes to the active link's own handler; a -15 frame goes there only if it
     * matches; in NONE or SERIAL mode nothing is forwarded.
     */
    protected final void handleFrame(ControlFrame data) {
        // Cleared first, so it is true after this call only if this frame is an acknowledgement.
        commandAck = false;

        if (data.getCode() == -16 || data.getCode() == -14) { 
            commandAck = true;
            
            // The acknowledgement goes to the link of the current mode only; a frame that arrives
            // in NONE or SERIAL mode is acknowledged nowhere.
            if (currentMode == ConnectionType.AUDIO) {
                AudioController.acknowledge();
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                connection.acknowledge();
            }
            
        } else if (data.getCode() == -15) { 
            // A rejection counts only when its value equals the link's getCommand(); any other -15
            // frame is dropped without an event and is not forwarded.
            if (currentMode == ConnectionType.AUDIO) {
                if (AudioController.getCommand() == data.getValue()) {
                    // Values 126 and 92 are answered with false through their own flag tasks
                    // instead of the general CMD_NOT_AVAILABLE error.
                    if (data.getValue() == 126) {
                        mainHandler.post(new FlagTask(false));
                    } else if (data.getValue() == 92) {
                        mainHandler.post(new ScreenFlagTask(false));
                    } else {
                        notifyError(ErrorCode.CMD_NOT_AVAILABLE);
                    }
                    
                    AudioController.handleFrame(data);
                }
                
            } else if (currentMode == ConnectionType.BLUETOOTH_2) {
                if (connection.getCommand() == data.getValue()) {
                    if (data.getValue() == 126) {
                        mainHandler.post(new FlagTask(false));
                    } else if (data.getValue() == 92) {
                        mainHandler.post(new ScreenFlagTask(false));
                    } else if (data.getValue() == 80) {
                        // On Bluetooth 2, value 80 posts a device-found task carrying
                        // KeyConstants.device; in audio mode there is no such case, so 80 falls to
                        // CMD_NOT_AVAILABLE.
                        mainHandler.post(new DeviceFoundTask(KeyConstants.device));
                    } else {
                        notifyError(ErrorCode.CMD_NOT_AVAILABLE);
                    }
                    
                    connection.handle(data);
                }                
            } else if (currentMode == ConnectionType.BLUETOOTH_4) {
                if (connection.getCommand() == data.getValue()) {
                    if (data.getValue() == 126) {
                        mainHandler.post(new FlagTask(false));
                    } else if (data.getValue() == 92) {
                        mainHandler.post(new ScreenFlagTask(false));
                    } else if (data.getValue() == 80) {
                        // Bluetooth 4 answers value 80 with NoArgTask, the same task that
                        // notifyConnected posts, rather than a device-found task.
                        mainHandler.post(new NoArgTask());
                    } else {
                        notifyError(ErrorCode.CMD_NOT_AVAILABLE);
                    }
                    
                    connection.handle(data);
                }    
            } 

        } else if (data.getCode() == -13) { 
            // The timeout error is posted before the link handles the frame, so the listener gets
            // it even if the link's handler throws.
            notifyError(ErrorCode.TIMEOUT);

            if (currentMode == ConnectionType.AUDIO) {
                AudioController.handleFrame(data);
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                connection.handle(data);
            }
            
        } else if (data.getCode() == -12) { 
            // ignored
        } else if (data.getCode() == -11) { 
            // low battery
            if (data.getValue() == 126) {
                // Low battery still sends true to the 126 and 92 flag tasks, and these are queued
                // ahead of the LOW battery task.
                mainHandler.post(new FlagTask(true));
            } else if (data.getValue() == 92) {
                mainHandler.post(new ScreenFlagTask(true));
            }

            mainHandler.post(new BatteryLevelTask(BatteryLevel.LOW));

            if (currentMode == ConnectionType.AUDIO) {
                AudioController.handleFrame(data);
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                connection.handle(data);
            }

        } else if (data.getCode() == -10) { 
            // critically low battery

            mainHandler.post(new BatteryLevelTask(BatteryLevel.CRITICALLY_LOW));

            // Unlike -11, the critically low code posts no 126 or 92 flag task before it forwards
            // the frame.
            if (currentMode == ConnectionType.AUDIO) {
                AudioController.handleFrame(data);
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                connection.handle(data);
            }

        } else {
            // Any other code sends true to the 126 and 92 flag tasks, then forwards the frame to
            // the link.
            if (data.getValue() == 126) {
                mainHandler.post(new FlagTask(true));
            } else if (data.getValue() == 92) {
                mainHandler.post(new ScreenFlagTask(true));
            }
            
            if (currentMode == ConnectionType.AUDIO) {
                AudioController.handleFrame(data);
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                connection.handle(data);
            }
        }
    }
    
    private static int lastStatus = -1;
    private static int lastCode = -1;

    /**
     * The second ControlFrame byte is 0xF2 here and 0x00 in sendCommand; both go through
     * sendFrame's control-frame branch, which leaves commandAck and cardRequested as they are.
     */
    protected final void sendCommandWithFlag(byte command) {
        ControlFrame wrapped = new ControlFrame(command, (byte)0xF2);
        sendFrame(wrapped);
    }
    
    protected final void sendCommand(byte command) {
        ControlFrame wrapped = new ControlFrame(command, (byte)0x00);
        sendFrame(wrapped);
    }

    /**
     * Always ends in exactly one listener event: ModeBlockedTask when audio mode has no reader
     * plugged in, otherwise an UNKNOWN error.
     */
    protected final void checkDeviceReady() {
        if (currentMode == ConnectionType.AUDIO && !ModeCheck.isReaderPlugged()) {
            mainHandler.post(new ModeBlockedTask());
            return;
        }
        
        notifyError(ErrorCode.UNKNOWN);
    }

    private static boolean unusedFlag = false;

    /**
     * Returns the link's own send result, and callers treat false as DEVICE_BUSY. With no audio or
     * Bluetooth mode set, it reports COMM_LINK_UNINITIALIZED and returns true, so those callers do
     * not add a second, busy error.
     */
    protected final boolean sendFrame(Frame frame) {
        if (frame instanceof DataFrame) {
            // Only data frames clear cardRequested and commandAck; control frames and other frames
            // are routed the same way but leave both flags unchanged.
            cardRequested = false;
            
            commandAck = false;
            
            if (currentMode == ConnectionType.AUDIO) {
                return AudioController.sendFrame(frame);
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                return connection.send(frame);
            } 
        } else if (frame instanceof ControlFrame) {
            if (currentMode == ConnectionType.AUDIO) {
                return AudioController.sendFrame(frame);
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                return connection.send(frame);
            }
        } else {
            if (currentMode == ConnectionType.AUDIO) {
                return AudioController.sendFrame(frame);
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                return connection.send(frame);
            } 
        }
        
        notifyError(ErrorCode.COMM_LINK_UNINITIALIZED);
        
        return true;
    }
    
    /**
     * A frame whose type differs from packetBuffer's sequence, or an empty frame of that type,
     * first resets the active link; a non-empty frame of the expected type is recorded without a
     * reset. The frame is recorded in every case, even in NONE or SERIAL mode, where no link is
     * reset.
     */
    protected static void bufferPacket(DataFrame data) {
        if (packetBuffer.getSequence() == data.getType()) {
            if (data.getLength() == 0) {
                if (currentMode == ConnectionType.AUDIO) {
                    AudioController.reset();
                } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                    connection.reset();
                }
            }
        } else {
            if (currentMode == ConnectionType.AUDIO) {
                AudioController.reset();
            } else if (currentMode == ConnectionType.BLUETOOTH_2 || currentMode == ConnectionType.BLUETOOTH_4) {
                connection.reset();
            }
        }
        
        packetBuffer.record(data);
    }
    
    protected static void onDeviceFound(BluetoothDevice data) {
        mainHandler.post(new DeviceFoundTask(data));
    }
    
    /**
     * Works whether startPayment comes before or after this call: with no type stored, it sets
     * amountPending and posts CardRequestTask so the caller supplies values, and startPayment then
     * sends them at once; with a type stored, the values go out now.
     */
    protected final void startPaymentIfReady() {
        // check if the payment values have been set
        if (transactionType == null) {
            amountPending = true;
            mainHandler.post(new CardRequestTask());
        } else {
            sendPaymentRequest();
        }
    }
    
    protected final void sendDataBlock() {
        // Blocks are 240 bytes, or 80 on Bluetooth 4; this local hides the static packetSize
        // chosen from the phone model.
        int packetSize = 240;
        if (currentMode == ConnectionType.BLUETOOTH_4) {
            packetSize = 80;
        }
        
        // check for last packet where length is less than packetSize
        int dataLength = packetSize;
        // For example, 500 bytes in 240-byte blocks: offsets 0 and 1 send 240 bytes each, offset 2
        // sends 500 - 480 = 20, and offset 3 gives -220 and returns without sending.
        if ((dataOffset * packetSize) + packetSize > dataToSend.length) {
            dataLength = dataToSend.length - (dataOffset * packetSize);
        }
        
        if (dataLength <= 0) {
            return;
        }
        
        byte[] dataBlock = new byte[dataLength];
        System.arraycopy(dataToSend, (dataOffset * packetSize), dataBlock, 0, dataLength);
        
        // Cleared before each block, so frames that arrive after this block start from an empty
        // buffer.
        packetBuffer.reset();
        
        // Each block is sent on a new thread, so this method returns before the send completes;
        // the task gets the instance, the block size and its own copy of the block.
        Thread thread = new Thread(new PacketSendTask(this, packetSize, dataBlock, dataLength));
        
        thread.start();
    }
    
    // batch list is received
    protected static void notifyBatchList(ArrayList data) {
        // batchCount is set on the calling thread before the task is queued, so it already holds
        // the new size when the listener gets the list.
        batchCount = data.size();

        mainHandler.post(new BatchListTask(data));
    }
    
    /**
     * Copies the stored values into locals, writes each amount as 12 digits with a fixed number of
     * decimals, and sends them with the currency and a type byte as a DataFrame of type 4. The
     * stored values are then reset to their defaults.
     */
    private void sendPaymentRequest() {
        String _amount = amount;
        String _cashbackAmount = cashbackAmount;
        String _currencyCode = currencyCode;
        TransactionKind _transactionType = transactionType;

        // A code that is not in the table falls back to 2 decimals.
        int numberOfDecimals = 2;
        if (currencyDecimals.containsKey(_currencyCode)) {
            numberOfDecimals = (Integer)currencyDecimals.get(_currencyCode); 
        }
        
        // amount
        String amountLeft = "";
        String amountRight = "";
        // The integer digits are padded on the left and the fraction digits on the right, so the
        // decimal point is implied by position. With 2 decimals, "12.5" becomes "0000000012" +
        // "50" = "000000001250", which converts to 6 bytes at two digits per byte.
        int pointIndex = _amount.indexOf(".");
        if (pointIndex != -1) {
            amountLeft = _amount.substring(0, pointIndex);
            amountRight = _amount.substring(pointIndex + 1);
        } else {
            amountLeft = _amount;
        }
        // Padding only lengthens the strings, so this relies on startPayment's pattern, which
        // allows at most 12 - decimals integer digits and at most the decimals count of fraction
        // digits.
        while (amountLeft.length() < (12 - numberOfDecimals)) {
            amountLeft = "0" + amountLeft;
        }
        while (amountRight.length() < numberOfDecimals) {
            amountRight = amountRight + "0";
        }
        byte[] amountBytes = HexCodec.toBytes(amountLeft + amountRight);
        
        // cash back amount
        String cashbackAmountLeft = "";
        String cashbackAmountRight = "";
        // Cashback is encoded exactly like the amount; "0" becomes twelve zeros.
        pointIndex = _cashbackAmount.indexOf(".");
        if (pointIndex != -1) {
            cashbackAmountLeft = _cashbackAmount.substring(0, pointIndex);
            cashbackAmountRight = _cashbackAmount.substring(pointIndex + 1);
        } else {
            cashbackAmountLeft = _cashbackAmount;
        }
        while (cashbackAmountLeft.length() < (12 - numberOfDecimals)) {
            cashbackAmountLeft = "0" + cashbackAmountLeft;
        }
        while (cashbackAmountRight.length() < numberOfDecimals) {
            cashbackAmountRight = cashbackAmountRight + "0";
        }
        byte[] cashbackAmountBytes = HexCodec.toBytes(cashbackAmountLeft + cashbackAmountRight);
        
        // construct the amount data sent to device
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        // currency code is a string of 4 digits, converted to 2 bytes
        byte[] currencyCodeBytes = HexCodec.toBytes(_currencyCode);
        
        // Each branch writes the amount, the cashback, the 2-byte currency and a type byte, and
        // only INQUIRY writes 6 zero bytes for each amount. The type bytes are 0x04 goods, 0x08
        // services, 0x02 cashback, 0x06 inquiry, 0x10 transfer, 0x12 payment and 0x14 refund.
        if (_transactionType == TransactionKind.GOODS) {
            outSteam.write(amountBytes, 0, amountBytes.length);
            outSteam.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
            outSteam.write(currencyCodeBytes, 0, currencyCodeBytes.length);
            outSteam.write(0x04);
        } else if (_transactionType == TransactionKind.SERVICES) {
            outSteam.write(amountBytes, 0, amountBytes.length);
            outSteam.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
            outSteam.write(currencyCodeBytes, 0, currencyCodeBytes.length);
            outSteam.write(0x08);
        } else if (_transactionType == TransactionKind.CASHBACK) {
            outSteam.write(amountBytes, 0, amountBytes.length);
            outSteam.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
            outSteam.write(currencyCodeBytes, 0, currencyCodeBytes.length);
            outSteam.write(0x02);
        } else if (_transactionType == TransactionKind.INQUIRY) {
            outSteam.write(new byte[6], 0, 6);
            outSteam.write(new byte[6], 0, 6);
            outSteam.write(currencyCodeBytes, 0, currencyCodeBytes.length);
            outSteam.write(0x06);
        } else if (_transactionType == TransactionKind.TRANSFER) {
            outSteam.write(amountBytes, 0, amountBytes.length);
            outSteam.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
            outSteam.write(currencyCodeBytes, 0, currencyCodeBytes.length);
            outSteam.write(0x10);
        } else if (_transactionType == TransactionKind.PAYMENT) {
            outSteam.write(amountBytes, 0, amountBytes.length);
            outSteam.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
            outSteam.write(currencyCodeBytes, 0, currencyCodeBytes.length);
            outSteam.write(0x12);
        } else if (_transactionType == TransactionKind.REFUND) {
            outSteam.write(amountBytes, 0, amountBytes.length);
            outSteam.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
            outSteam.write(currencyCodeBytes, 0, currencyCodeBytes.length);
            outSteam.write(0x14);
        }
        
        // append number of decimals of the amount and number of tags
        if (tagsEnabled) {
            // Tag data is added only when tagsEnabled is true and cardTags is not null: first the
            // decimals count, then the number of tags, then each tag's bytes.
            if (cardTags != null) {
                outSteam.write((byte)numberOfDecimals);
                outSteam.write((byte)cardTags.length);
                
                // append the tags that the caller wants
                for (int i = 0; i < cardTags.length; i++) {
                    CurrencyCharacter tag = cardTags[i];
                    // Every tag needs an entry in CurrencyCharacterCodes.codes, because
                    // Hashtable.get returns null for a missing key and its length cannot then be
                    // read.
                    byte[] tagByteArray = (byte[]) CurrencyCharacterCodes.codes.get(tag);
                    outSteam.write(tagByteArray, 0, tagByteArray.length);
                }
            }
        }
        
        byte[] paymentData = outSteam.toByteArray();

        // send the payment data
        DataFrame cmdData = new DataFrame((byte) 4, paymentData);
        // Data frame type 4 carries the values built above.
        sendFrame(cmdData);
    
        // reset amount, currency code, and transaction type
        amountPending = false;
        resetState();
    }
    
    protected static void notifyDone() {
        mainHandler.post(new DoneTask());
    }
    
    /**
     * SessionLog.flush runs on the calling thread before the listener's task is queued.
     */
    protected static void notifyOnlineRequest(String data) {
        SessionLog.flush();
        
        mainHandler.post(new RequestOnlineProcessTask(data));
    }
    
    /**
     * Private, so instances come only from getInstance. It points HexCodec.controller back at this
     * instance and builds packetBuffer and connection, which the static methods that use them
     * depend on.
     */
    private ReaderController(Context context, ReaderListener readerListener) {
        appContext = context;
        listener = readerListener;
        
        SessionLog.init();
        HexCodec.controller = this;
        
        packetBuffer = new ReaderContext(this);
        
        connection = new KeyConstants(context, this);
        
        currentMode = ConnectionType.NONE;
    }
    
    // wrapper to read a card
    public final void startCardRead() {
        // In secure mode, the card check asks for swipe or insert; otherwise frame type 122 with
        // modelFlag is sent, and audio mode first needs the reader plugged in.
        if (secureMode) {
            Hashtable parameters = new Hashtable();
            parameters.put("checkCardMode", CardCheckMode.SWIPE_OR_INSERT);
            secureController.checkCard(parameters);
        } else {
            // check if device is ready
            if (currentMode == ConnectionType.AUDIO) {
                
                if (ModeCheck.isReaderPlugged()) {
                    // Frames that arrive after this command start from an empty buffer.
                    packetBuffer.reset();
                    
                    DataFrame cmdData = new DataFrame((byte) 122, new byte[] { modelFlag });
                    boolean result = sendFrame(cmdData);
                    if (result == false) {
                        notifyError(ErrorCode.DEVICE_BUSY);
                    }
                } else {
                    mainHandler.post(new ModeBlockedTask());
                }
            } else {
            
                // Bluetooth and unset modes skip the plug check; with no link, sendFrame reports
                // COMM_LINK_UNINITIALIZED and returns true, so no busy error follows.
                packetBuffer.reset();
                
                DataFrame cmdData = new DataFrame((byte) 122, new byte[] { modelFlag });
                boolean result = sendFrame(cmdData);
                if (result == false) {
                    notifyError(ErrorCode.DEVICE_BUSY);
                }

            }
        }
    }
    
    /**
     * Both tasks get the same flag and text; only debugMode decides which one is posted.
     */
    protected static void notifyDebugResult(boolean maskedPanFlag, String data) {
        if (!debugMode) {
            mainHandler.post(new FlagTextTask(maskedPanFlag, data));
        } else {
            mainHandler.post(new MaskedPanTask(maskedPanFlag, data));
        }
    }
    
    /**
     * The payload is the reverse of the argument: true sends 0x00 (new byte[1] is zero-filled) and
     * false sends 0x01, both in frame type 68.
     */
    public final void setBacklight(boolean setEnabled) {
        if (secureMode) {
            secureController.setBacklight(setEnabled);
        } else {
            if (currentMode == ConnectionType.AUDIO) {
                
                if (ModeCheck.isReaderPlugged()) {
                    boolean result = false;
                    
                    if (setEnabled) {
                        result = sendFrame(new DataFrame((byte) 68, new byte[1]));
                    } else {
                        result = sendFrame(new DataFrame((byte) 68, new byte[] { (byte)0x01 }));
                    }
                    
                    if (result == false) {
                        notifyError(ErrorCode.DEVICE_BUSY);
                    }
                } else {
                    mainHandler.post(new ModeBlockedTask());
                }
            } else {
            
                boolean result = false;
                
                if (setEnabled) {
                    result = sendFrame(new DataFrame((byte) 68, new byte[1]));
                } else {
                    result = sendFrame(new DataFrame((byte) 68, new byte[] { (byte)0x01 }));
                }
                
                if (result == false) {
                    notifyError(ErrorCode.DEVICE_BUSY);
                }

            }
        }
    }
    
    /**
     * cmd is a hex string whose length must be a multiple of 16, that is, whole 8-byte units; 32
     * characters become 16 bytes, which fit in one block. The packet buffer is cleared before the
     * length check, so even a rejected string discards buffered input.
     */
    public final void sendEncryptedData(String cmd) {
        if (secureMode) {
            Hashtable parameters = new Hashtable();
            parameters.put("data", cmd);
            secureController.sendData(parameters);
        } else {
            if (currentMode == ConnectionType.AUDIO) {
                
                if (ModeCheck.isReaderPlugged()) {
                    packetBuffer.reset();
                    
                    if (cmd.length() % 16 != 0) {
                        notifyError(ErrorCode.INPUT_INVALID);
                        return;
                    }
                    
                    dataToSend = HexCodec.toBytes(cmd);
                    dataOffset = 0;
                    // Sends the block at dataOffset, which is 0 here.
                    sendDataBlock();
                } else {
                    mainHandler.post(new ModeBlockedTask());
                }
            } else {
            
                packetBuffer.reset();
                
                if (cmd.length() % 16 != 0) {
                    notifyError(ErrorCode.INPUT_INVALID);
                    return;
                }
                
                dataToSend = HexCodec.toBytes(cmd);
                dataOffset = 0;
                sendDataBlock();

            }
        }
    }
    
    protected static void notifyCardData(RequestData cardInfo, Hashtable parameters) {
        mainHandler.post(new ParamsTask(cardInfo, parameters));
    }
    
    public static ConnectionType getCurrentMode() {
        return currentMode;
    }
    
    /**
     * Created in the constructor; the same object serves Bluetooth 2 and Bluetooth 4, and which
     * start call set currentMode decides how it is used.
     */
    static KeyConstants connection;
    
    /**
     * Works only from NONE. currentMode is set before connection.start, so anything routed while
     * the link starts up already takes the Bluetooth branch; every other mode gets an error and no
     * change.
     */
    public final void startBluetooth2() {
        if (currentMode == ConnectionType.NONE) {
            currentMode = ConnectionType.BLUETOOTH_2;
            connection.start(null, null);

        } else if (currentMode == ConnectionType.AUDIO) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.BLUETOOTH_2) {
            notifyError(ErrorCode.BTV2_ALREADY_STARTED);
        } else if (currentMode == ConnectionType.BLUETOOTH_4) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.SERIAL) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        }
    }
    
    public final void stopBluetooth2() {
        if (currentMode == ConnectionType.BLUETOOTH_2) {
            // Any secure payment is stopped before the link is closed, and then the mode goes back
            // to NONE.
            if (secureMode) {
                secureController.stopPayment();
            }
            
            connection.stop();
            currentMode = ConnectionType.NONE;
        } else if (currentMode == ConnectionType.AUDIO) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.BLUETOOTH_4) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.SERIAL) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else {
            // NONE lands here, so stopping a link that was never started reports
            // COMM_LINK_UNINITIALIZED.
            notifyError(ErrorCode.COMM_LINK_UNINITIALIZED);
        }
    }
    
    public final void startBluetooth4(BluetoothOptions options) {
        if (currentMode == ConnectionType.NONE) {
            // Needs API level 18 or higher and the bluetooth_le system feature; the mode is set
            // only after both checks pass, so a failed start leaves currentMode at NONE.
            if (Build.VERSION.SDK_INT >= 18) {
                if (appContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                    currentMode = ConnectionType.BLUETOOTH_4;
                    connection.start(null, null, options, null);
                } else {
                    notifyError(ErrorCode.BTV4_NOT_SUPPORTED);
                }
            } else {
                notifyError(ErrorCode.BTV4_NOT_SUPPORTED);
            }
        } else if (currentMode == ConnectionType.AUDIO) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.BLUETOOTH_2) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.BLUETOOTH_4) {
            notifyError(ErrorCode.BTV4_ALREADY_STARTED);
        } else if (currentMode == ConnectionType.SERIAL) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        }
    }
    
    @Deprecated
    public final void stopBluetooth4() {
        // Repeats startBluetooth4's API-level and feature checks before stopping; in secure mode,
        // the secure controller's Bluetooth 4 link is stopped first.
        if (currentMode == ConnectionType.BLUETOOTH_4) {
            if (Build.VERSION.SDK_INT >= 18) {
                if (appContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                    if (secureMode) {
                        secureController.stopBluetooth4();
                    }
                    
                    connection.stopBluetooth4();

                    currentMode = ConnectionType.NONE;
                } else {
                    notifyError(ErrorCode.BTV4_NOT_SUPPORTED);
                }
            } else {
                notifyError(ErrorCode.BTV4_NOT_SUPPORTED);
            }
        } else if (currentMode == ConnectionType.AUDIO) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.BLUETOOTH_2) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (currentMode == ConnectionType.SERIAL) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else {
            notifyError(ErrorCode.COMM_LINK_UNINITIALIZED);
        }
    }
    
    // wrapper to cancel an operation
    public final void cancelOperation() {
        // In secure mode, no cancel is sent and no event is posted; otherwise frame type 12 with
        // one zero byte goes out, after the same plug check as the other commands.
        if (secureMode) {
            // do nothing
        } else {
            if (currentMode == ConnectionType.AUDIO) {
                if (ModeCheck.isReaderPlugged()) {
                    boolean result = sendFrame(new DataFrame((byte) 12, new byte[] { (byte)0x00 }));
                    if (result == false) {
                        notifyError(ErrorCode.DEVICE_BUSY);
                    }
                } else {
                    mainHandler.post(new ModeBlockedTask());
                }
            } else {
                boolean result = sendFrame(new DataFrame((byte) 12, new byte[] { (byte)0x00 }));
                if (result == false) {
                    notifyError(ErrorCode.DEVICE_BUSY);
                }
            }
        }
    }
    
    protected static void notifyMessage(String data) {
        mainHandler.post(new TextMessageTask(data));
    }
    
    // sends 12 decimal digits as 6 bytes, two digits per byte
    public final void sendHexCommand(String pin) {
        // In secure mode, the string goes to sendPin without checks. Otherwise each pair is parsed
        // as a decimal number, so "123456789012" becomes 12, 34, 56, 78, 90, 12; a pair that is
        // not a number throws NumberFormatException, which is reported as INPUT_INVALID_FORMAT.
        if (secureMode) {
            secureController.sendPin(pin);
        } else {
            if (currentMode == ConnectionType.AUDIO) {
                if (ModeCheck.isReaderPlugged()) {
                    if (pin.length() != 12) {
                        notifyError(ErrorCode.INPUT_INVALID_FORMAT);
                        return;
                    }
                    
                    byte[] data = null;
                    try {
                        data = new byte[pin.length() / 2];
                        // With the length fixed at 12, i runs 0, 2, ..., 10 and fills all six
                        // bytes; a two-character pair parses to a value between -9 and 99, which
                        // fits in a byte.
                        for (int i = 0; i < (pin.length() - 1); i += 2) {
                            data[i / 2] = (byte) Integer.parseInt(pin.substring(i, i + 2));
                        }
                    } catch (Exception e) {
                        notifyError(ErrorCode.INPUT_INVALID_FORMAT);
                        return;
                    }
                    
                    // Frame type 0x80 carries the six packed bytes.
                    boolean result = sendFrame(new DataFrame((byte)0x80, data));
                    if (result == false) {
                        notifyError(ErrorCode.DEVICE_BUSY);
                    }
                } else {
                    mainHandler.post(new ModeBlockedTask());
                }
            } else {
    
                if (pin.length() != 12) {
                    notifyError(ErrorCode.INPUT_INVALID_FORMAT);
                    return;
                }
                
                byte[] data = null;
                try {
                    data = new byte[pin.length() / 2];
                    for (int i = 0; i < (pin.length() - 1); i += 2) {
                        data[i / 2] = (byte) Integer.parseInt(pin.substring(i, i + 2));
                    }
                } catch (Exception e) {
                    notifyError(ErrorCode.INPUT_INVALID_FORMAT);
                    return;
                }
                
                boolean result = sendFrame(new DataFrame((byte)0x80, data));
                if (result == false) {
                    notifyError(ErrorCode.DEVICE_BUSY);
                }

            }
        }
    }
    
    protected static void notifyKeyInfo(KeyInfo data) {
        mainHandler.post(new KeyInfoTask(data));
    }
    
    /**
     * For CMD_NOT_AVAILABLE, COMM_ERROR, CRC_ERROR, DEVICE_BUSY, INPUT_INVALID, TIMEOUT and
     * UNKNOWN, it first makes the same OTA controller call as closeSession and discards any
     * Throwable; other codes, including INPUT_INVALID_FORMAT, skip that call. Every code is then
     * posted as an ErrorTask.
     */
    protected static void notifyError(ErrorCode data) {
        if (data == ErrorCode.CMD_NOT_AVAILABLE || data == ErrorCode.COMM_ERROR || data == ErrorCode.CRC_ERROR || data == ErrorCode.DEVICE_BUSY || data == ErrorCode.INPUT_INVALID || data == ErrorCode.TIMEOUT || data == ErrorCode.UNKNOWN) {
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
            } catch (Throwable e) {
            }
        }
        
        mainHandler.post(new ErrorTask(data));
    }
    
    protected static void notifyCardInfo(CardInfo data) {
        mainHandler.post(new CardInfoTask(data));
    }
    
    protected static void notifyProgress(int data) {
        mainHandler.post(new ProgressTask(data));
    }
    
    protected static void notifyNext() {
        mainHandler.post(new NextTask());
    }
    
    /**
     * Flushes SessionLog before queuing the task, as notifyOnlineRequest does.
     */
    protected static void notifyBatchData(String data) {
        SessionLog.flush();
        
        mainHandler.post(new MessageTask(data));
    }
    
    protected static void notifyIoResult(ResultData data, Hashtable option) {
        mainHandler.post(new ResultTask(data, option));
    }
    protected static void notifyOptions(String[] data) {
        mainHandler.post(new ArgsTask(data));
    }
    protected static void notifyStrings(String[] data) {
        mainHandler.post(new StringsTask(data));
    }
    protected static void notifyTable(Hashtable data) {
        mainHandler.post(new TableTask(data));
    }
    /**
     * Passes an empty text, so the listener gets the same task type as from notifyResultText.
     */
    protected final void notifyResult(ResultCode data) {
        notifyResultText(data, "");
    }
    protected static void notifyResultText(ResultCode data, String result) {
        mainHandler.post(new ResultTextTask(data, result));
    }
    /**
     * Passes null parameters to notifyStatusWithData.
     */
    protected final void notifyStatus(StatusData data) {
        notifyStatusWithData(data, null);
    }
    
    /**
     * Drops the secure controller and, on Bluetooth 2, marks the link not ready so isReady returns
     * false, then posts ConnectTask with this instance.
     */
    protected final void resetConnection() {
        secureController = null;
        
        if (currentMode == ConnectionType.BLUETOOTH_2) {
            connection.ready = false;
        }
        
        mainHandler.post(new ConnectTask(this));
    }
    
    protected static void notifyStatusWithData(StatusData data, Hashtable parameters) {
        mainHandler.post(new StatusWithDataTask(data, parameters));
    }
    
    protected static void notifyFlag(boolean data) {
        mainHandler.post(new FlagTask(data));
    }
    
    /**
     * Static, so it needs no instance; Transport.parseTags does the parsing.
     */
    public static Hashtable parseResponseTags(String encoded) {
        return Transport.parseTags(encoded);
    }
    
    protected static void notifyInfo(IdData id, String name) {
        mainHandler.post(new IdValueTask(id, name));
    }
    
    /**
     * The listener is checked before the instance, so every call must pass a listener, and each
     * later call replaces the stored listener and ignores context. Context is needed only on the
     * first call, which builds the instance.
     */
    public static ReaderController getInstance(Context context, ReaderListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("WisePadControllerListener cannot be null");
        }
        
        if (instance != null) { // class already instantiated
            ReaderController.listener = listener;
            return instance;
        }
        
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        
        return instance = new ReaderController(context, listener);
    }
    
    protected static void notifyFlagText(boolean data, String result) {
        mainHandler.post(new FlagValueTask(data, result));
    }
    
    protected static void notifyText(String data) {
        mainHandler.post(new StringTask(data));
    }
    protected static void notifyDataTable(Hashtable data) {
        mainHandler.post(new DataTableTask(data));
    }
    protected static void notifyStatusText(StatusData data, String result) {
        mainHandler.post(new StatusTextTask(data, result));
    }
    protected static void notifyFlagData(boolean data, Hashtable parameters) {
        mainHandler.post(new ParamsFlagTask(data, parameters));
    }
    protected static void notifyTableData(Hashtable data) {
        mainHandler.post(new TableDataTask(data));
    }
    protected static void notifyInputType(InputType data) {
        mainHandler.post(new InputTypeTask(data));
    }
    protected static void notifyInputText(InputType data, String result) {
        mainHandler.post(new InputTextTask(data, result));
    }
    /**
     * Flushes SessionLog before queuing the task, like notifyOnlineRequest and notifyBatchData.
     */
    protected static void notifyReversalData(String data) {
        SessionLog.flush();
        
        mainHandler.post(new ErrorMessageTask(data));
    }
    protected static void notifyString(String data) {
        mainHandler.post(new StringDataTask(data));
    }
    // wrapper to send data to perform an EMV transaction
    public final boolean startPayment(String amount, String cashbackAmount, String currencyCode, TransactionKind paymentType, CurrencyCharacter[] tags) {
        if (secureMode) {
            Hashtable parameters = new Hashtable();
            parameters.put("amount", amount);
            parameters.put("cashbackAmount", cashbackAmount);
            parameters.put("currencyCode", currencyCode);
            
            // map TransactionKind
            PaymentType newPaymentType = null;
            // Each TransactionKind maps to the PaymentType with the same name; any other value,
            // null included, is rejected before the secure controller is called.
            if (paymentType == TransactionKind.GOODS) {
                newPaymentType = PaymentType.GOODS;
            } else if (paymentType == TransactionKind.SERVICES) {
                newPaymentType = PaymentType.SERVICES;
            } else if (paymentType == TransactionKind.CASHBACK) {
                newPaymentType = PaymentType.CASHBACK;
            } else if (paymentType == TransactionKind.INQUIRY) {
                newPaymentType = PaymentType.INQUIRY;
            } else if (paymentType == TransactionKind.TRANSFER) {
                newPaymentType = PaymentType.TRANSFER;
            } else if (paymentType == TransactionKind.PAYMENT) {
                newPaymentType = PaymentType.PAYMENT;
            } else if (paymentType == TransactionKind.REFUND) {
                newPaymentType = PaymentType.REFUND;
            }
            
            if (newPaymentType == null) {
                notifyError(ErrorCode.INPUT_INVALID);
                return false;
            }
            
            parameters.put("transactionType", newPaymentType);
            
            // map CurrencyCharacter
            if (tags != null) {
                // Tags are converted with TransactionMaps, and their number is not limited here as
                // it is in local mode.
                parameters.put("currencyCharacters", TransactionMaps.toCurrencyCharacters(tags));
            }
            
            return secureController.processPayment(parameters);
        } else {
            // check if device is ready
            if (currentMode == ConnectionType.AUDIO) {
                
                // An unplugged reader returns true, not false, and ModeBlockedTask is the only
                // event.
                if (!ModeCheck.isReaderPlugged()) {
                    mainHandler.post(new ModeBlockedTask());
                    return true;
                }
            }

            
            // The parameters hide the static fields, so these edits change only local copies: null
            // and empty both become "0", and a comma separator becomes a point, so "12,50" is
            // checked as "12.50".
            if (amount == null) {
                amount = "0";
            } else if (amount.equals("")) {
                amount = "0";
            }
            if (cashbackAmount == null) {
                cashbackAmount = "0";
            } else if (cashbackAmount.equals("")) {
                cashbackAmount = "0";
            }
            amount = amount.replaceAll(",", ".");
            cashbackAmount = cashbackAmount.replaceAll(",", ".");
            
            // Short codes are padded on the left so "840" becomes "0840", the form of the table
            // keys.
            while (currencyCode.length() < 4) {
                currencyCode = "0" + currencyCode;
            }
            try {
                // The padded code must convert to exactly two bytes, which rules out codes longer
                // than four characters and any that HexCodec.toBytes rejects.
                byte[] currencyCodeBytes = HexCodec.toBytes(currencyCode);
                if (currencyCodeBytes.length != 2) {
                    notifyError(ErrorCode.INPUT_INVALID);
                    return false;
                }
            } catch (Exception e) {
                notifyError(ErrorCode.INPUT_INVALID);
                return false;
            }
            
            if (paymentType == null) {
                notifyError(ErrorCode.INPUT_INVALID);
                return false;
            }
            
            int numberOfDecimals = 2;
            // Unlike sendPaymentRequest, a code that is not in the table is an error here instead
            // of falling back to 2 decimals.
            if (currencyDecimals.containsKey(currencyCode)) {
                numberOfDecimals = (Integer)currencyDecimals.get(currencyCode);
            } else {
                notifyError(ErrorCode.INPUT_INVALID);
                return false;
            }
            
            if (tags != null) {
                // If given, there must be one to three tags; null means no tags.
                if (tags.length <= 0 || tags.length > 3) {
                    notifyError(ErrorCode.INPUT_INVALID);
                    return false;
                }
            }
            
            // now, convert values for validation
            String pattern = "";
            // With 2 decimals, the pattern allows one to ten digits, optionally followed by a
            // point and one or two digits, so "1234.5" passes but "1.234" and an 11-digit integer
            // part fail; with 0 decimals, no point is allowed.
            if (numberOfDecimals > 0) {
                pattern = "\\d{1," + (12 - numberOfDecimals) + "}(\\.\\d{1," + numberOfDecimals + "})?";
            } else {
                pattern = "\\d{1,12}";
            }
            
            if (!Pattern.matches(pattern, amount)) {
                notifyError(ErrorCode.INPUT_INVALID_FORMAT);
                return false;
            }
            // Parsing cannot fail here, because the pattern allows only digits with an optional
            // point; the doubles serve only the sign checks below.
            double amountValue = Double.parseDouble(amount);
            
            if (!Pattern.matches(pattern, cashbackAmount)) {
                notifyError(ErrorCode.INPUT_INVALID_FORMAT);
                return false;
            }
            double cashbackAmountValue = Double.parseDouble(cashbackAmount);
            
            // check for transaction type and the relevant amount
            if (paymentType == TransactionKind.GOODS || paymentType == TransactionKind.SERVICES || paymentType == TransactionKind.TRANSFER || paymentType == TransactionKind.PAYMENT || paymentType == TransactionKind.REFUND) {
                // These five types need a positive amount, and any cashback is reported as
                // CASHBACK_NOT_SUPPORTED; CASHBACK needs a positive cashback, and INQUIRY has no
                // amount checks, since sendPaymentRequest sends zeros for it.
                if (amountValue <= 0) {
                    notifyError(ErrorCode.INPUT_INVALID);
                    return false;
                }
                // make sure cashback is not greater than 0
                if (cashbackAmountValue > 0) {
                    notifyError(ErrorCode.CASHBACK_NOT_SUPPORTED);
                    return false;
                }
            } else if (paymentType == TransactionKind.CASHBACK) {
                if (cashbackAmountValue <= 0) {
                    notifyError(ErrorCode.INPUT_INVALID);
                    return false;
                }
            }
    
            // use "0" for zero amounts
            if (amountValue == 0) {
                // So "0.00" or "000" is stored as "0", while non-zero values keep their text, such
                // as "12.5".
                amount = "0";
            }
            if (cashbackAmountValue == 0) {
                cashbackAmount = "0";
            }
            
            // store the values for the payment request
            ReaderController.amount = amount;
            // The class name is needed because the parameters hide these static fields.
            ReaderController.cashbackAmount = cashbackAmount;
            ReaderController.currencyCode = currencyCode;
            ReaderController.transactionType = paymentType;
            
            cardTags = tags;
    
            // if the amount was already requested, send the payment data now
            if (amountPending) {
                sendPaymentRequest();
            } else {
                packetBuffer.reset();
                
                // Otherwise, frame type 124 with modelFlag starts the transaction, and the stored
                // values wait for startPaymentIfReady to send them.
                DataFrame cmdData = new DataFrame((byte) 124, new byte[] { modelFlag });
                boolean result = sendFrame(cmdData);
                if (result == false) {
                    notifyError(ErrorCode.DEVICE_BUSY);
                }
            }
            
            return true;
        } 
    }
    
    protected static void notifyStopped() {
        mainHandler.post(new StoppedTask());
    }
    protected static void notifyAlert(String data) {
        mainHandler.post(new AlertTask(data));
    }
    protected static void notifyDisplayText(String data) {
        mainHandler.post(new DisplayTextTask(data));
    }
    /**
     * Posts NoArgTask, the same task handleFrame posts for value 80 on Bluetooth 4.
     */
    protected static void notifyConnected() {
        mainHandler.post(new NoArgTask());
    }
    protected static void notifyIdleState() {
        mainHandler.post(new IdleStateTask());
    }
    protected static void notifyStoredPrompt() {
        mainHandler.post(new PromptTask());
    }
    protected static void notifyEnabled(boolean data) {
        mainHandler.post(new DelayedFlagTask(data));
    }
    protected static void notifyStateFlag(boolean data) {
        mainHandler.post(new StateFlagTask(data));
    }
    protected static void notifyScreenFlag(boolean data) {
        mainHandler.post(new ScreenFlagTask(data));
    }
    protected static void notifyReaderState(ReaderState data) {
        mainHandler.post(new ReaderStateTask(data));
    }
    protected static void notifyDeviceState(DeviceState data) {
        mainHandler.post(new DeviceStateTask(data));
    }
    protected static void notifyProgressFlag(int data, boolean flag) {
        mainHandler.post(new ProgressFlagTask(data, flag));
    }
    protected static void notifyBatteryLevel(BatteryLevel data) {
        mainHandler.post(new BatteryLevelTask(data));
    }
    protected static void notifyCompleted() {
        mainHandler.post(new CompletedTask());
    }
    protected static void notifyCancelled() {
        mainHandler.post(new CancelledTask());
    }
    protected static void notifyTerminated() {
        mainHandler.post(new TerminatedTask());
    }
    protected static void notifyFinished() {
        mainHandler.post(new FinishedTask());
    }
    
    /**
     * secureMode is cleared and the audio controller reset on the calling thread before ResetTask
     * is queued, so later calls already take the local path by the time the listener sees the
     * reset.
     */
    protected static void notifyReset() {
        secureMode = false;
        AudioController.reset();
        mainHandler.post(new ResetTask());
    }
}
