// Stand-in for an outside scheduler: hands out the delays before its queued due times.
package schedule;

import java.util.ArrayDeque;

public class DelayScheduler {
    public final ArrayDeque<Long> dueTimes = new ArrayDeque<>();

    // Nanoseconds until the next due time, 0 when it is due (and taken), -1 when none is left.
    public synchronized long nextDelay(long now) {
        Long due = dueTimes.peek();
        if (due == null) {
            return -1;
        }
        if (due <= now) {
            dueTimes.poll();
            return 0;
        }
        return due - now;
    }
}
