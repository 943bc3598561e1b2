/*
 * Stand-in for the phone's microphone. It "records" 16-bit signed mono 8000 Hz samples from the
 * WAV file that the system property capture.file names, in real time from startRecord (16000
 * bytes a second), and silence once the file ends. At the size limit it stops and tells its
 * listeners RECORD_STOPPED; commit() writes what was recorded to the record stream as a WAV file.
 * close() releases it.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;

import org.microemu.midp.media.BasicPlayer;

class CapturePlayer extends BasicPlayer implements RecordControl {
    private static final int BYTES_PER_SECOND = 16000;
    private final byte[] samples;
    private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
    private OutputStream stream;
    private int limit = Integer.MAX_VALUE;
    private long startTime;
    private boolean recording;

    CapturePlayer(String file) throws MediaException {
        if (file == null)
            throw new MediaException("capture.file is not set");
        byte[] data = null;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                byte[] chunk = new byte[12];
                in.readFully(chunk);
                if (!new String(chunk, 0, 4).equals("RIFF") || !new String(chunk, 8, 4).equals("WAVE"))
                    throw new MediaException("Not a WAV file: " + file);
                // Skips every chunk up to "data".
                while (data == null) {
                    in.readFully(chunk, 0, 8);
                    int size = (chunk[4] & 0xff) | (chunk[5] & 0xff) << 8 | (chunk[6] & 0xff) << 16 | (chunk[7] & 0xff) << 24;
                    if (new String(chunk, 0, 4).equals("data")) {
                        data = new byte[size];
                        in.readFully(data);
                    } else
                        in.skipBytes(size);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new MediaException("Can't read " + file + ": " + e);
        }
        samples = data;
    }

    public Control getControl(String type) {
        return type.equals("RecordControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public String getContentType() {
        return "audio/x-wav";
    }

    /** Releases the microphone: recording ends and the player is CLOSED. */
    public synchronized void close() {
        recording = false;
        setState(CLOSED);
    }

    public void setRecordStream(OutputStream stream) {
        this.stream = stream;
    }

    public int setRecordSizeLimit(int size) {
        limit = size;
        return size;
    }

    public void startRecord() {
        startTime = System.currentTimeMillis();
        recording = true;
        new Thread() {
            public void run() {
                while (true) {
                    synchronized (CapturePlayer.this) {
                        if (!recording)
                            return;
                        if (takeSamples()) {
                            recording = false;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                }
                Vector listeners = getListenersVector();
                for (int i = 0; i < listeners.size(); i++)
                    ((PlayerListener) listeners.elementAt(i)).playerUpdate(CapturePlayer.this,
                            PlayerListener.RECORD_STOPPED, null);
            }
        }.start();
    }

    /** Takes in the samples due since startRecord; true once the size limit is reached. */
    private boolean takeSamples() {
        long due = (System.currentTimeMillis() - startTime) * BYTES_PER_SECOND / 1000 & ~1L;
        int end = (int) Math.min(due, limit);
        for (int n = recorded.size(); n < end; n++)
            recorded.write(n < samples.length ? samples[n] : 0);
        return end == limit;
    }

    public void commit() throws IOException {
        byte[] data;
        synchronized (this) {
            if (recording)
                takeSamples();
            recording = false;
            data = recorded.toByteArray();
        }
        stream.write("RIFF".getBytes());
        writeLittleEndian(36 + data.length, 4);
        stream.write("WAVEfmt ".getBytes());
        writeLittleEndian(16, 4);
        writeLittleEndian(1, 2); // PCM
        writeLittleEndian(1, 2); // mono
        writeLittleEndian(8000, 4);
        writeLittleEndian(BYTES_PER_SECOND, 4);
        writeLittleEndian(2, 2); // block align
        writeLittleEndian(16, 2); // bits per sample
        stream.write("data".getBytes());
        writeLittleEndian(data.length, 4);
        stream.write(data);
        stream.flush();
    }

    private void writeLittleEndian(int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++)
            stream.write(value >> (8 * i));
    }
}
