/*
 * Wraps an HTTP entity and, when its declared length exceeds 10 KB, gzips the whole content once
 * at construction, then reports the compressed bytes, their length and a gzip content encoding.
 * Smaller entities and those of unknown length pass through unchanged.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

class GzipHttpEntity extends HttpEntityWrapper {

    private byte[] gzipBytes;

    public static final int SIZE_THRESHOLD = 10240;

    public GzipHttpEntity(HttpEntity wrapped) {
        super(wrapped);
        // An unknown length of -1 never passes this test; a 20,000-byte form is compressed while a
        // 5,000-byte one is not.
        if (wrappedEntity.getContentLength() > SIZE_THRESHOLD) {
            try {
                InputStream is = wrappedEntity.getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(baos);
                int size;
                byte[] buffer = new byte[4096];
                while ((size = is.read(buffer)) != -1) {
                    gz.write(buffer, 0, size);
                }
                // Closing the gzip stream writes its trailer, so the bytes are taken only after
                // close.
                gz.close();
                gzipBytes = baos.toByteArray();
            } catch (Throwable t) {
                throw rethrowUnchecked(t);
            }
        }
    }

    @Override
    public Header getContentEncoding() {
        // All four overrides test gzipBytes, so the encoding header, length and body always
        // describe the same form of the content.
        return gzipBytes == null ? super.getContentEncoding() : new BasicHeader(HTTP.CONTENT_ENCODING, "gzip");
    }

    @Override
    public InputStream getContent() throws IOException {
        return gzipBytes == null ? super.getContent() : new ByteArrayInputStream(gzipBytes);
    }

    @Override
    public long getContentLength() {
        return gzipBytes == null ? super.getContentLength() : gzipBytes.length;
    }

    @Override
    public void writeTo(OutputStream outstream) {
        try {
            if (gzipBytes == null) {
                super.writeTo(outstream);
            } else {
                if (outstream == null)
                    throw new IllegalArgumentException("Output stream may not be null");
                outstream.write(gzipBytes);
                outstream.flush();
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Throws the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so checked
        // exceptions such as IOException propagate undeclared; the RuntimeException return type
        // only lets callers write throw.
        throw (T) thrown;
    }

}
