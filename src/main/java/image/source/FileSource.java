/*
 * Adapts a File to StreamSource: a factory wraps it, each openStream call opens a fresh
 * FileInputStream that the caller must close, and equality and hashing follow the wrapped file.
 */
package image.source;

import ui.common.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

public class FileSource implements StreamSource {
    private final File file;

    private FileSource(File file) {
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    public static @Nullable
    FileSource fromFile(File file) {
        // A null file yields null rather than an exception.
        return file != null ? new FileSource(file) : null;
    }

    @Override
    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof FileSource))
            return false;
        FileSource other = (FileSource) o;
        return file.equals(other.file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public long size() {
        // File.length gives 0 when the file is missing.
        return file.length();
    }
}
