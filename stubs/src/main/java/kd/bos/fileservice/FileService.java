/* Stand-in for the host platform's file service: files by path or URL. */
package kd.bos.fileservice;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

public class FileService {

    public InputStream getInputStream(String path) {
        try {
            return path.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !path.matches("^[a-zA-Z]:\\\\.*")
                    ? new URL(path).openStream() : new FileInputStream(path);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read file " + path, e);
        }
    }
}
