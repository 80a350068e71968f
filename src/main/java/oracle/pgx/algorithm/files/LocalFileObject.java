/*
 * A compiler file object whose character content is read in full from its URI as UTF-8 on every
 * call.
 */
package oracle.pgx.algorithm.files;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

import org.apache.commons.io.IOUtils;

public class LocalFileObject extends SimpleJavaFileObject {
    public LocalFileObject(URI uri, JavaFileObject.Kind kind) {
        super(uri, kind);
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
        // The ignoreEncodingErrors flag is not consulted here, and any read failure surfaces as an
        // IOException.
        return IOUtils.toString(uri, Charsets.UTF_8);
    }
}
