/*
 * Runs the fetch and connect stages of a download chain. Any IOException that ends a stage is
 * recorded on the chain's cache before it is rethrown. open repeats processConnect and checks the
 * cache's interrupt flag before each attempt. A RetryException calls prepareRetry and loops again.
 * Any other IOException also tells the output that the connection failed for this chain's index.
 */
package stream;

import chain.DownloadChain;
import connection.Connection;
import errors.InterruptSignal;
import errors.RetryException;

import java.io.IOException;

public class RetryingFetcher implements Fetcher, Reader {

    @Override 
    public long read(DownloadChain get) throws IOException {
        try {
            return get.processFetch();
        }
        catch (IOException e) {
            get.cache().recordError(e);
            throw e;
        }
    }

    @Override 
    public Connection.Response open(DownloadChain get) throws IOException {
        
        var retry = get.cache();
        var result = (Connection.Response) null;

        // There is no attempt limit, so the loop ends only with a successful connect or a thrown
        // exception.
        while (true) {   
            try {
                if (retry.isInterrupted()) {
                    throw InterruptSignal.INSTANCE;
                }
                result = get.processConnect();
                break;
            }
            catch (IOException thrown) {
                // only a retry exception leads to another attempt
                if (!(thrown instanceof RetryException)) {
                    get.cache().recordError(thrown);
                    get.output().onConnectFailed(get.index());
                    throw thrown;
                }
                get.prepareRetry();
            }
        }
        return result;
    } 

}
