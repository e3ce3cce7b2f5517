/*
 * Declares one step that opens a connection for a download chain and returns the connected result,
 * or throws IOException.
 */
package stream;

import com.liulishuo.okdownload.core.download.DownloadChain;
import com.liulishuo.okdownload.core.connection.DownloadConnection.Connected;

import java.io.IOException;

public interface Fetcher {

    public Connected open(DownloadChain get) throws IOException;

}
