/*
 * Holds the chat key joinChat built, passed to TimingTracker.endTiming when run.
 */
package unnamed;

// 加入会话的同步任务完成后结束 "ijc" 计时
class JoinReportTask implements Runnable {
    final String key;
    JoinReportTask(String key) {
        this.key = key;
    }

    @Override
    public void run() {
        TimingTracker.endTiming("ijc", key, null);
    }
}
