/*
 * Phases of the scan loop read by CaptureResultHandler: scanning, paused after a result, and shut
 * down.
 */
package unnamed;

/**
 * 解码状态
 *
 */

enum DecodeState {
  PREVIEW,
  SUCCESS,
  DONE
}
