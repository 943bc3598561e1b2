/*
 * Stand-in for the phone's microphone: JSR-135's PlayerListener, in front of MicroEmulator's,
 * which lacks RECORD_STOPPED. Only what Sniper uses.
 */
package javax.microedition.media;

public interface PlayerListener {
    String RECORD_STOPPED = "recordStopped";

    void playerUpdate(Player player, String event, Object eventData);
}
