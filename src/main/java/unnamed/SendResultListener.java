package unnamed;

import java.util.List;

/**
 * Told of the IM and public-account results that the chat screens show: messages received,
 * loaded or changing state, send, recall (cancel) and skip results, upload progress, downloaded
 * files (text pairs) and the results of a send or resend. SdkManager holds one, ChatMessageController.
 */
public interface SendResultListener {

    void onMessageReceived(ChatMessage message);

    void onMessagesReceived(List<ChatMessage> messages);

    void onMessagesLoaded(int code, List<ChatMessage> messages);

    void onSendResult(String msgUuid, int code);

    void onCancelResult(String msgUuid, int code);

    void onSkipResult(String msgUuid, int code);

    void onTextPairResult(String path, String localUrl, int code);

    void onUploadStateChanged(String msgUuid, int progress);

    void onMessageStateChanged(String msgUuid, MessageState state, TransferState transferState, int code);

    void onSendMessageResult(int action, int result, boolean resend);
}
