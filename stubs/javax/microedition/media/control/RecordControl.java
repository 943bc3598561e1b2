/*
 * Stand-in for the phone's microphone: JSR-135's RecordControl, with only the members that
 * Sniper calls. CapturePlayer records through it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    int setRecordSizeLimit(int size) throws MediaException;

    void startRecord();

    void commit() throws IOException;
}
