/*
 * Reads one buffer of bytes from an input stream on each call and writes it to a block output at
 * the position held in chunkSize. Each call first honors the chain's interrupt flag and lets the
 * download manager's strategy inspect the task. The bytes read are added to the chain. They are
 * flushed only if the task's minimum callback interval is zero or negative, or if that interval
 * has passed since the last callback.
 */
package stream;

import callback.CallbackLimiter;
import chain.DownloadChain;
import download.DownloadManager;
import download.DownloadTask;
import errors.InterruptSignal;
import output.BlockOutput;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class StreamReader implements Reader {
    
    private final BlockOutput sink;
    private final CallbackLimiter limiter;
    private final DownloadTask task;
    private final InputStream stream;
    private final byte[] buffer;
    private final int chunkSize;

    public StreamReader(int chunkSize, InputStream stream, BlockOutput sink, DownloadTask task) {
        this.chunkSize = chunkSize;
        this.stream = stream;
        this.buffer = new byte[task.readBufferSize()];
        this.sink = sink;
        this.task = task;
        this.limiter = DownloadManager.instance().limiter();
    }

    @Override 
    public long read(DownloadChain get) throws IOException {
        if (get.cache().isInterrupted()) {
            throw InterruptSignal.INSTANCE;
        }

        DownloadManager.instance()
            .strategy()
            .inspect(get.task());

        final int offset = chunkSize;
        // A result of -1 means end of stream: nothing is written or flushed, and -1 goes back to
        // the caller.
        final int count = stream.read(buffer);
                
        switch (count) {
            case -1 : 
                break;
            default: 
                sink.write(offset, buffer, count);
                get
                    .addBytes(count);
                Objects.requireNonNull(limiter);
                final long interval = task.minCallbackInterval();
                final long now = SystemClock.uptimeMillis();
                // flush unless the last callback happened less than the minimum interval ago
                if (interval <= 0L || now - DownloadTask.Timing.lastCallbackTime(task) >= interval) {
                    get.flushBytes();
                }
        }
        return count;
    }

}
