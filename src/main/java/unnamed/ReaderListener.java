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
    void onEvent();                                     // NoArgTask
    void onConnected();                                 // DispatchNoArgG
    void onDisconnected();                              // CloseTask
    void onNoDevice();                                  // ModeBlockedTask
    void onReset();                                     // ResetTask
    void onError(ErrorCode error);                      // ErrorTask
    void onErrorMessage(String message);                // ErrorMessageTask
    void onTimeout();                                   // DispatchStringH
    void onBatteryLevel(BatteryLevel level);            // BatteryLevelTask
    void onReaderState(ReaderState state);              // ReaderStateTask
    void onDeviceState(DeviceState state);              // DeviceStateTask
    void onDeviceEvent(DeviceEvent event);              // DispatchObjectA
    void onDeviceEventText(DeviceEvent event, String text); // DispatchObjectStringA
    void onKeyInfo(KeyInfo info);                       // KeyInfoTask

    // card and payment
    void onWaitingCard();                               // DispatchNoArgA
    void onCardDetected();                              // DispatchNoArgC
    void onCardRemoved();                               // DispatchNoArgB
    void onCardData(RequestData request, Hashtable data); // ParamsTask
    void onCardInfo(CardInfo info);                     // CardInfoTask
    void onCardNumber(String maskedPan);                // DispatchStringF, MaskedPanDisplayTask
    void onMaskedPan(String maskedPan);                 // MaskedPanTask, StringTask
    void onAmountRequest();                             // CardRequestTask
    void onProcessing();                                // DispatchNoArgD
    void onRequestOnlineProcess(String tlv);            // RequestOnlineProcessTask
    void onResult(ResultData result);                   // ResultTask
    void onMessage(String batch);                       // MessageTask
    void onCancelled();                                 // CancelledTask
    void onCompleted();                                 // CompletedTask
    void onDone();                                      // DoneTask
    void onNext();                                      // NextTask
    void onTerminated();                                // TerminatedTask
    void onFinished();                                  // FinishedTask
    void onStoredPrompt();                              // PromptTask
    void onPrompt(PromptMessage message);               // DispatchObjectC
    void onInputRequest(InputRequest request);          // DispatchObjectD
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
    void onTextResult(boolean flag, String text);       // DispatchBoolStringA
    void onInfoResult(boolean flag, String text);       // DispatchBoolStringB
    void onDataResult(boolean flag, String text);       // DispatchBoolStringC
    void onMessageResult(boolean flag, String text);    // DispatchBoolStringD
    void onTextCodeResult(boolean flag, String text, int code); // DispatchBoolStringIntA
    void onDataCodeResult(boolean flag, String text, int code); // DispatchBoolStringIntB
    void onPairResult(boolean flag, String primary, String secondary, int count); // DispatchBoolStringIntC
    void onResultStatus(ResultStatus status, String text, int count); // DispatchObjectStringIntA
    void onResultText(ResultCode code, String text);    // ResultTextTask
    void onStatus(StatusData status, Hashtable data);   // StatusWithDataTask
    void onStatusText(StatusData status, String text);  // StatusTextTask
    void onStatusText(String text);                     // DisplayTextTask
    void onInfoText(String text);                       // AlertTask
    void onDataText(String text);                       // StringDataTask
    void onMessageText(String text);                    // TextMessageTask
    void onValueResult(double value);                   // DispatchDoubleA
    void onListResult(ArrayList list);                  // BatchListTask
    void onTableResult(Hashtable table);                // TableTask
    void onDetailResult(Hashtable table);               // DataTableTask
    void onTableData(Hashtable table);                  // TableDataTask
    void onProgress(int value);                         // ProgressTask
    void onProgressFlag(int value, boolean flag);       // ProgressFlagTask
}
