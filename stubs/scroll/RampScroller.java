// Stand-in for an outside auto-scroll ramp: a value that rises from start and falls after stop.
package scroll;

public class RampScroller {
    public long startTime;
    public long stopTime = -1;
    public long deltaTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float velocityY;

    public float getValueAt(long time) {
        if (time < startTime) {
            return 0f;
        }
        if (stopTime < 0 || time < stopTime) {
            return Math.min(1f, (time - startTime) / (float) rampUpDuration);
        }
        return stopValue * Math.max(0f, 1f - (time - stopTime) / (float) rampDownDuration);
    }
}
