/*
 * Periodically polls the system DownloadManager for every task its owner tracks and turns each
 * row's status into DownloadListener calls. Finished, failed and timed-out tasks are removed from
 * the owner. Each tick queries all task ids at once, then looks up each returned row's task in
 * owner.tasks; rows whose task is gone are skipped. The deadline check comes first, so an overdue
 * task that has not succeeded is reported as a timeout whatever its status. onFinish does nothing,
 * so polling simply ends when the countdown runs out.
 */
package com.sankuai.xmpp.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.CountDownTimer;

class DownloadPollTimer extends CountDownTimer {
    final DownloadHelper owner;

    DownloadPollTimer(DownloadHelper owner, long millisInFuture,
                      long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With no tracked tasks the query is skipped; the timer keeps ticking.
        if (!(owner.tasks.size() > 0)) {
            return;
        }

        long[] tids = CollectionUtils.toLongArray(owner.tasks.keySet());
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(tids);
        Cursor cursor = null;
        try {
            // If the query throws, cursor stays null and this tick does nothing.
            cursor = owner.downloadManager.query(query);
        } catch (Exception ex) {
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long tid = cursor.getLong(cursor
                            .getColumnIndex(DownloadManager.COLUMN_ID));
                    int status = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    final DownloadTask task = owner.tasks.get(tid);
                    if (task != null) {
                        final DownloadListener listener = task.listener;
                        if (System.currentTimeMillis() > task.getDeadline()
                                && status != DownloadManager.STATUS_SUCCESSFUL) {
                            // Timed-out and failed tasks are removed with true, while successful
                            // ones pass task.deleteOnFinish instead.
                            listener.onTimeout(tid);
                            owner.removeTask(tid, true);

                        } else {
                            switch (status) {
                                case DownloadManager.STATUS_FAILED:
                                // A paused download is reported as failed with its COLUMN_REASON
                                // code and dropped, just like a failed one.
                                case DownloadManager.STATUS_PAUSED: {
                                    int reason = cursor
                                            .getInt(cursor
                                                    .getColumnIndex(DownloadManager.COLUMN_REASON));
                                    listener.onFailed(tid, reason);
                                    owner.removeTask(tid, true);
                                    break;
                                }
                                case DownloadManager.STATUS_RUNNING: {
                                    int bytesSoFar = cursor
                                            .getInt(cursor
                                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    int bytesTotal = cursor
                                            .getInt(cursor
                                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    // A running row whose downloaded bytes have reached a known
                                    // positive total counts as success. For example, 500 of 500
                                    // succeeds, while 0 of 0 (total not yet known) or 200 of 500
                                    // reports progress.
                                    if (bytesSoFar >= bytesTotal
                                            && bytesTotal > 0) {
                                        String file = cursor
                                                .getString(cursor
                                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                        listener.onSuccess(tid, file);
                                        owner.removeTask(tid,
                                                task.deleteOnFinish);
                                    } else {
                                        listener.onProgress(tid, bytesSoFar,
                                                bytesTotal);
                                    }
                                    break;
                                }
                                case DownloadManager.STATUS_SUCCESSFUL: {
                                    String file = cursor
                                            .getString(cursor
                                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    listener.onSuccess(tid, file);
                                    owner.removeTask(tid, task.deleteOnFinish);
                                    break;
                                }
                                // Other statuses, such as pending, produce no callback, and the
                                // task stays tracked for a later tick.
                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception stops processing of the remaining rows in this tick; the cursor is
                // still closed below.
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void onFinish() {
    }
}
