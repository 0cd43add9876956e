package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The app's listener, handed in through ReaderController.getInstance. Every callback runs on the
 * main thread, posted by the task named beside it.
 */
public interface ReaderListener {
    // connection
    void onDeviceFound(BluetoothDevice device);         // DeviceFoundTask
    /**
     * Every method is abstract, so an implementation must supply all of them, even as empty bodies
     * for events it ignores.
     */
    void onEvent();                                     // NoArgTask
    void onConnected();                                 // ConnectedTask
    void onDisconnected();                              // CloseTask
    void onNoDevice();                                  // ModeBlockedTask
    void onReset();                                     // ResetTask
    /**
     * This also receives ErrorCode.TIMEOUT from ResponseTimer when the reader sends no reply
     * within 10 seconds.
     */
    void onError(ErrorCode error);                      // ErrorTask
    void onErrorMessage(String message);                // ErrorMessageTask
    void onTimeout();                                   // TimeoutTask
    void onBatteryLevel(BatteryLevel level);            // BatteryLevelTask
    void onReaderState(ReaderState state);              // ReaderStateTask
    void onDeviceState(DeviceState state);              // DeviceStateTask
    void onDeviceEvent(DeviceEvent event);              // DeviceEventTask
    void onDeviceEventText(DeviceEvent event, String text); // DeviceEventTextTask
    void onKeyInfo(KeyInfo info);                       // KeyInfoTask

    // card and payment
    void onWaitingCard();                               // WaitingCardTask
    void onCardDetected();                              // CardDetectedTask
    void onCardRemoved();                               // CardRemovedTask
    /**
     * The table is a raw Hashtable; read its entries according to the RequestData kind passed with
     * it.
     */
    void onCardData(RequestData request, Hashtable data); // ParamsTask
    void onCardInfo(CardInfo info);                     // CardInfoTask
    /**
     * Two different tasks post this, so calls can come from either.
     */
    void onCardNumber(String maskedPan);                // CardNumberTask, MaskedPanDisplayTask
    void onMaskedPan(String maskedPan);                 // MaskedPanTask, StringTask
    void onAmountRequest();                             // CardRequestTask
    void onProcessing();                                // ProcessingTask
    void onRequestOnlineProcess(String tlv);            // RequestOnlineProcessTask
    /**
     * ResultData is built from an ordinal the reader sends, so its constant order must match the
     * reader's.
     */
    void onResult(ResultData result);                   // ResultTask
    void onMessage(String batch);                       // MessageTask
    void onCancelled();                                 // CancelledTask
    void onCompleted();                                 // CompletedTask
    void onDone();                                      // DoneTask
    void onNext();                                      // NextTask
    void onTerminated();                                // TerminatedTask
    void onFinished();                                  // FinishedTask
    void onStoredPrompt();                              // PromptTask
    void onPrompt(PromptMessage message);               // PromptMessageTask
    void onInputRequest(InputRequest request);          // InputRequestTask
    void onInputType(InputType type);                   // InputTypeTask
    void onInputText(InputType type, String text);      // InputTextTask

    // results of other commands
    void onFlag(boolean flag);                          // DelayedFlagTask
    void onFlagText(boolean flag, String text);         // FlagValueTask
    void onDebugResult(boolean flag, String text);      // FlagTextTask
    void onInfo(IdData id, String value);               // IdValueTask
    void onOperationResult(boolean success);            // FlagTask
    void onSettingResult(boolean success);              // ScreenFlagTask
    void onUpdateResult(boolean success);               // StateFlagTask
    void onTextResult(boolean flag, String text);       // TextResultTask
    void onInfoResult(boolean flag, String text);       // InfoResultTask
    void onDataResult(boolean flag, String text);       // DataResultTask
    void onMessageResult(boolean flag, String text);    // MessageResultTask
    void onTextCodeResult(boolean flag, String text, int code); // TextCodeResultTask
    void onDataCodeResult(boolean flag, String text, int code); // DataCodeResultTask
    void onPairResult(boolean flag, String primary, String secondary, int count); // PairResultTask
    void onResultStatus(ResultStatus status, String text, int count); // ResultStatusTask
    void onResultText(ResultCode code, String text);    // ResultTextTask
    void onStatus(StatusData status, Hashtable data);   // StatusWithDataTask
    /**
     * This is overloaded with the one-argument onStatusText below; they differ only by arity, and
     * both must be implemented.
     */
    void onStatusText(StatusData status, String text);  // StatusTextTask
    void onStatusText(String text);                     // DisplayTextTask
    void onInfoText(String text);                       // AlertTask
    void onDataText(String text);                       // StringDataTask
    void onMessageText(String text);                    // TextMessageTask
    void onValueResult(double value);                   // ValueResultTask
    /**
     * Lists and tables use raw types, so elements must be cast by the implementation.
     */
    void onListResult(ArrayList list);                  // BatchListTask
    void onTableResult(Hashtable table);                // TableTask
    void onDetailResult(Hashtable table);               // DataTableTask
    void onTableData(Hashtable table);                  // TableDataTask
    void onProgress(int value);                         // ProgressTask
    void onProgressFlag(int value, boolean flag);       // ProgressFlagTask
}
