/*
 * Checks FileSource over a temporary three-byte file: its size, its first byte, equality by path
 * and null for a null File, and that a missing file sizes as 0 while opening it fails.
 */
package image.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

public class FileSourceTest {

    @Test
    public void opensAndSizesAFile() throws Exception {
        File file = File.createTempFile("source", ".bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        FileSource source = FileSource.fromFile(file);
        assertEquals(3, source.size());
        try (InputStream in = source.openStream()) {
            assertEquals(1, in.read());
        }
        // A second File object built from the same path must give an equal source, so equality
        // goes by path and not by object identity.
        assertEquals(source, FileSource.fromFile(new File(file.getPath())));
        assertNull(FileSource.fromFile(null));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileHasNoSizeAndNoStream() throws Exception {
        FileSource source = FileSource.fromFile(new File("/no/such/file"));
        // A missing file sizes as 0 instead of throwing; the expected FileNotFoundException must
        // come from openStream.
        assertEquals(0, source.size());
        source.openStream();
    }
}
