package stream;

import chain.DownloadChain;
import connection.Connection;

import java.io.IOException;

public interface Fetcher {

    /**
     * Opens a connection for the chain; failures surface as IOException.
     */
    public Connection.Response open(DownloadChain get) throws IOException;

}
