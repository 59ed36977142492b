/*
 * Translates raw integer status codes into MessageState and TransferState values, with one table
 * for normal messages and one for pub messages. Each method starts from a fallback and overwrites
 * it only when the switch matches a case, so an unknown code never throws. The two transfer tables
 * are identical, while the pub message table lacks codes 14, 15 and 16.
 */
package unnamed;

public class MessageStateMapper {

	public static MessageState toMessageState(int status) {
		// Unlisted codes, e.g. 0 or 4, report STATE_FAIL.
		MessageState state = MessageState.STATE_FAIL;
		switch (status) {
		case 3:
			state = MessageState.STATE_SENT;
			break;
		case 5:
			state = MessageState.STATE_ACK;
			break;
		case 9:
			state = MessageState.STATE_READ;
			break;
		case 7:
		case 15:
			state = MessageState.STATE_RECEIVE;
			break;
		case 11:
			state = MessageState.STATE_VOICE_PLAYED;
			break;
		case 14:
			state = MessageState.STATE_CANCELING;
			break;
		case 16:
			state = MessageState.STATE_CANCEL_FAILED;
			break;
		case 1000:
			state = MessageState.STATE_FORBIDDEN;
			break;
		}

		return state;
	}

	public static TransferState toTransferState(int status) {
		// Upload codes run 1..4 and download codes 11..14 in the same order of states, so code
		// n+10 is the download counterpart of upload code n; any other code, e.g. 5, gives
		// STATE_DEFAULT.
		TransferState state = TransferState.STATE_DEFAULT;
		switch (status) {
		case 1:
			state = TransferState.STATE_UPLOAD;
			break;
		case 2:
			state = TransferState.STATE_UPLOADING;
			break;
		case 3:
			state = TransferState.STATE_UPLOAD_FAIL;
			break;
		case 4:
			state = TransferState.STATE_UPLOAD_SUCCESS;
			break;
		case 11:
			state = TransferState.STATE_DOWNLOAD;
			break;
		case 12:
			state = TransferState.STATE_DOWNLOADING;
			break;
		case 13:
			state = TransferState.STATE_DOWNLOAD_FAIL;
			break;
		case 14:
			state = TransferState.STATE_DOWNLOAD_SUCCESS;
			break;
		}

		return state;
	}

	public static MessageState toPubMessageState(int status) {
		// Unlike toMessageState, codes 14, 15 and 16 are not listed here, so e.g. 15 yields
		// STATE_FAIL instead of STATE_RECEIVE.
		MessageState state = MessageState.STATE_FAIL;
		switch (status) {
		case 3:
			state = MessageState.STATE_SENT;
			break;
		case 5:
			state = MessageState.STATE_ACK;
			break;
		case 7:
			state = MessageState.STATE_RECEIVE;
			break;
		case 9:
			state = MessageState.STATE_READ;
			break;
		case 11:
			state = MessageState.STATE_VOICE_PLAYED;
			break;
		case 1000:
			state = MessageState.STATE_FORBIDDEN;
			break;
		}

		return state;
	}

	public static TransferState toPubTransferState(int status) {
		// Same table as toTransferState; e.g. 12 gives STATE_DOWNLOADING and 0 gives
		// STATE_DEFAULT.
		TransferState state = TransferState.STATE_DEFAULT;
		switch (status) {
		case 1:
			state = TransferState.STATE_UPLOAD;
			break;
		case 2:
			state = TransferState.STATE_UPLOADING;
			break;
		case 3:
			state = TransferState.STATE_UPLOAD_FAIL;
			break;
		case 4:
			state = TransferState.STATE_UPLOAD_SUCCESS;
			break;
		case 11:
			state = TransferState.STATE_DOWNLOAD;
			break;
		case 12:
			state = TransferState.STATE_DOWNLOADING;
			break;
		case 13:
			state = TransferState.STATE_DOWNLOAD_FAIL;
			break;
		case 14:
			state = TransferState.STATE_DOWNLOAD_SUCCESS;
			break;
		}

		return state;
	}
}
