package unnamed;

import java.io.IOException;

/**
 * Unchecked wrapper of the IOException that an FluentHttpRequest call met, so that request chains need
 * no throws clauses.
 */
public class HttpException extends RuntimeException {

    public HttpException(IOException cause) {
        super(cause);
    }

    @Override
    public IOException getCause() {
        return (IOException) super.getCause();
    }
}
