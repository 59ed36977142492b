/*
 * Stricter policy for status codes -1, 2, 3 and 4: up to 2 downloads in state 2, the same
 * age-or-priority gate as NormalStrategy, and a rule against category-2 messages outside the open
 * chat.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * 任务执行策略类
 * 此策略是单例, 无状态的公共抽象, 非wifi时群消息只接受当前会话或高优先级的任务
 */
public class WifiOnlyStrategy implements DownloadStrategy {

    private static WifiOnlyStrategy instance = new WifiOnlyStrategy();

    public static WifiOnlyStrategy getInstance() {
        return instance;
    }

    @Override
    public int getConcurrencyLimit() {
        return 2;
    }

    @Override
    public DownloadRequest selectNext(List<DownloadRequest> tasks) {
        // WifiTaskComparator ignores the open chat and orders only by priority and createTime.
        Collections.sort(tasks, new WifiTaskComparator(this));
        return tasks.get(0);
    }

    @Override
    public boolean canDownload(DownloadRequest request) {
        boolean can = false;

        if (request != null && !TextUtils.isEmpty(request.url)) {
            if (request.message == null) {
                can = true;
            } else {
                long currentTime = System.currentTimeMillis();
                // The same 604,800,000 ms window as NormalStrategy.
                if (request.priority == 2 || currentTime <= request.message.sstamp || (currentTime - request.message.sstamp < 7 * 24 * 60 * 60 * 1000)) {
                    // 优先级为高, 或消息的时间距离现在小于1星期
                    if ((request.message.category == 2) && !ChatService.getInstance().isCurrentChatOfType(request.message.slId, request.message.peerAppid, request.message.category) && request.priority != 2) {
                        // Rejected: a category-2 message outside the current chat of that type,
                        // without priority 2. It is only logged, never queued, so it won't
                        // download unless requested again.
                        ImLog.debug("IMDownloadService.add, not wifi, gid=" + request.message.slId + ", msgid=" + request.message.msgId);
                    } else {
                        // 非群消息、当前会话或高优先级, 立即下载
                        can = true;
                    }
                }
            }
        }

        return can;
    }
}
