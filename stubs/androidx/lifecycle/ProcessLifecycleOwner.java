// Stand-in for the lifecycle process owner's counters and registry.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public final LifecycleRegistry mRegistry = new LifecycleRegistry();
    public int mStartedCounter;
    public int mResumedCounter;
    public boolean mPauseSent = true;
    public boolean mStopSent = true;
}
