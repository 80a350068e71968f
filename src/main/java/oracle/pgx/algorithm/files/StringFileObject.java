/*
 * An in-memory source file whose content is the string given to the constructor.
 */
package oracle.pgx.algorithm.files;

import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

public class StringFileObject extends SimpleJavaFileObject {
    protected final String content;

    public StringFileObject(String className, String content) {
        // The URI is the class name plus ".java", so "Foo" gives "Foo.java".
        super(URI.create(className + ".java"), JavaFileObject.Kind.SOURCE);
        this.content = content;
    }

    @Override
    public String getCharContent(boolean ignoreEncodingErrors) {
        return content;
    }
}
