/*
 * Tracks the running transfers under one static lock that TransferInfo also takes. pauseAll flags
 * each transfer so its read loop stops at the next chunk, then empties the list.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;

/**
 * The running transfers, so that they can be paused.
 */
public final class ServiceHolder {
    public static final Object lock = new Object();
    public final List<TransferInfo> running = new ArrayList<>();

    public void pauseAll() {
        synchronized (lock) {
            for (TransferInfo transfer : running) {
                transfer.paused = true;
            }
            running.clear();
        }
    }
}
