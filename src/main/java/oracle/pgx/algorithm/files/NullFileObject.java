/*
 * A compiler file object with a fixed URI and kind OTHER. Anything written to its output stream is
 * discarded.
 */
package oracle.pgx.algorithm.files;

import com.google.common.io.ByteStreams;

import java.io.OutputStream;
import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

public class NullFileObject extends SimpleJavaFileObject {
    public NullFileObject() {
        super(URI.create("file://dev/null"), JavaFileObject.Kind.OTHER);
    }

    @Override
    public OutputStream openOutputStream() {
        return ByteStreams.nullOutputStream();
    }
}
