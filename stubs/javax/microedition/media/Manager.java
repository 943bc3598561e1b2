/*
 * Stand-in for the phone's microphone: JSR-135's Manager, in front of MicroEmulator's, whose
 * createPlayer(String) gives null. A "capture://audio" locator gives a CapturePlayer; tones go to
 * MicroEmulator's tone generator.
 */
package javax.microedition.media;

import java.io.IOException;

import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    private static final PCTone tone = new PCTone();

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://audio"))
            throw new MediaException("Unsupported locator: " + locator);
        return new CapturePlayer(System.getProperty("capture.file"));
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        tone.play(note, duration, volume);
    }
}
