/*
 * Runs the system Java compiler inside the test on the given source objects, with given options
 * and, if supplied, explicit annotation processors. Generated sources are written to a folder, and
 * class files are handed to a NullFileObject. The constructor does all the work, so success and
 * errors are fixed once it returns. Afterwards generatedFiles lists the folder's contents, and
 * greenMarl pulls the escaped GREEN_MARL string constant out of one generated class.
 */
package oracle.pgx.algorithm.plugin;

import com.sun.source.util.JavacTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.processing.Processor;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import oracle.pgx.algorithm.files.NullFileObject;

/**
 * Compiles sources in-process as a javac user does: the plug-in is found on the class path,
 * generated sources land in a folder, class files are discarded.
 */
final class Javac {
  final Path generated;
  /**
   * One entry per ERROR diagnostic, formatted as line:column message; warnings and notes are left
   * out.
   */
  final List<String> errors = new ArrayList<>();
  final boolean success;

  Javac(Path generated, List<String> options, List<? extends Processor> processors,
      JavaFileObject... sources) throws IOException {
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    StandardJavaFileManager standard = compiler.getStandardFileManager(diagnostics, null, null);
    this.generated = Files.createDirectories(generated);
    // Points generated sources at the folder, so generatedFiles and greenMarl find them there.
    standard.setLocationFromPaths(StandardLocation.SOURCE_OUTPUT, List.of(generated));
    ForwardingJavaFileManager<StandardJavaFileManager> fileManager =
        new ForwardingJavaFileManager<>(standard) {
          @Override
          public JavaFileObject getJavaFileForOutput(Location location, String className,
              JavaFileObject.Kind kind, FileObject sibling) throws IOException {
            return location == StandardLocation.CLASS_OUTPUT ? new NullFileObject()
                : super.getJavaFileForOutput(location, className, kind, sibling);
          }
        };
    JavacTask task = (JavacTask) compiler.getTask(null, fileManager, diagnostics, options, null,
        Arrays.asList(sources));
    // With null, javac looks for processors on the class path itself; the shorter constructor
    // relies on this.
    if (processors != null) {
      task.setProcessors(processors);
    }
    // call runs the whole compilation once; diagnostics are only read after it, because they are
    // collected during the run.
    success = task.call();
    for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
      if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
        errors.add(diagnostic.getLineNumber() + ":" + diagnostic.getColumnNumber() + " "
            + diagnostic.getMessage(Locale.ROOT));
      }
    }
  }

  Javac(Path generated, String javaPackage, JavaFileObject... sources) throws IOException {
    // A null package passes no options; otherwise a package such as com.x becomes the processor
    // option -AjavaPackage=com.x.
    this(generated, javaPackage == null ? List.of() : List.of("-AjavaPackage=" + javaPackage), null,
        sources);
  }

  /** The generated files, as paths relative to the output folder. */
  List<String> generatedFiles() throws IOException {
    List<String> files = new ArrayList<>();
    try (var paths = Files.walk(generated)) {
      // Directories are skipped, and each path is made relative, so folder/a/B.java gives
      // a/B.java, using the platform separator.
      paths.filter(Files::isRegularFile).forEach(p -> files.add(generated.relativize(p).toString()));
    }
    return files;
  }

  /** The Green-Marl term held by a generated file. */
  String greenMarl(String file) throws IOException {
    String code = Files.readString(generated.resolve(file), StandardCharsets.UTF_8);
    // 14 is the length of GREEN_MARL = " so the text starts right after the opening quote, and it
    // ends before the last "; in the file.
    String text = code.substring(code.indexOf("GREEN_MARL = \"") + 14, code.lastIndexOf("\";"));
    // Undoes the generator's escaping, quotes first and then backslashes, so a\\b in the file text
    // yields a\b.
    return text.replace("\\\"", "\"").replace("\\\\", "\\");
  }
}
