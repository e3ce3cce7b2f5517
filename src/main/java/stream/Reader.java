/*
 * Declares one read step on a download chain that returns a long.
 */
package stream;

import com.liulishuo.okdownload.core.download.DownloadChain;

import java.io.IOException;

public interface Reader {

    public long read(DownloadChain get) throws IOException;

}
