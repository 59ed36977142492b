/*
 * Default policy for status codes other than -1, 2, 3 and 4: up to 3 downloads in state 2,
 * admission by message age or priority, and ordering by NormalTaskComparator.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * 任务执行策略类
 * 此默认策略不区分网络状态
 */
public class NormalStrategy implements DownloadStrategy {

    private static NormalStrategy instance = new NormalStrategy();

    public static NormalStrategy getInstance() {
        return instance;
    }


    @Override
    public int getConcurrencyLimit() {
        return 3;
    }

    @Override
    public DownloadRequest selectNext(List<DownloadRequest> tasks) {
        // Sorts the caller's list in place; pickNextRequest only calls this with a non-empty list.
        Collections.sort(tasks, new NormalTaskComparator(this));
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
                // 7*24*60*60*1000 is 604,800,000 ms, within int range. Example: a priority-1
                // message sent 8 days ago fails all three tests and is rejected, while priority 2
                // passes at any age.
                if (request.priority == 2 || currentTime <= request.message.sstamp || (currentTime - request.message.sstamp < 7 * 24 * 60 * 60 * 1000)) {
                    // 优先级为高, 立即下载
                    // 消息的时间距离现在, 在一星期内, 立即下载
                    can = true;
                }
            }
        }

        return can;
    }
}
