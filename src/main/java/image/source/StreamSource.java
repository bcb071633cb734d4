/*
 * Abstracts a byte source that can be reopened on demand and reports its size.
 */
package image.source;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    InputStream openStream() throws IOException;

    long size();
}
