/*
 * Serves only to hook into javac: on init it reads the javaPackage option, wraps it in
 * CompilerOptions and adds a JVM-wide GreenMarlTaskListener to the compilation's JavacTask.
 * Supporting "*" makes javac initialize it in every compilation, while process claims nothing.
 */
package oracle.pgx.algorithm.plugin;

import com.sun.source.util.JavacTask;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;

import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

import oracle.gm.api.CompilerOptions;
import oracle.pgx.algorithm.spoofax.SimpleTermFactory;

/**
 * Starts the plug-in: registers the GreenMarlTaskListener with javac. Claims no annotation.
 */
@SupportedAnnotationTypes("*")
@SupportedOptions(GreenMarlProcessor.JAVA_PACKAGE_OPTION)
public class GreenMarlProcessor extends AbstractProcessor {
  static final String JAVA_PACKAGE_OPTION = "javaPackage";

  /**
   * One listener for the JVM, because loading the language is costly; each compilation hands it
   * its own environment and options.
   */
  private static GreenMarlTaskListener listener;

  @Override
  public synchronized void init(ProcessingEnvironment env) {
    super.init(env);
    // The cast needs javac's own processing environment; under any other it throws
    // ClassCastException.
    JavacProcessingEnvironment javacEnvironment = (JavacProcessingEnvironment) env;
    // The option may be absent, in which case null is what CompilerOptions receives.
    CompilerOptions options = new CompilerOptions(env.getOptions().get(JAVA_PACKAGE_OPTION));
    JavacTask.instance(javacEnvironment).addTaskListener(listenerFor(javacEnvironment, options));
  }

  private static synchronized GreenMarlTaskListener listenerFor(
      JavacProcessingEnvironment environment, CompilerOptions options) {
    // Static and synchronized so that concurrent inits share one listener; later compilations only
    // swap in their own environment and options before adding it.
    if (listener == null) {
      listener = new GreenMarlTaskListener(environment, options, new SimpleTermFactory());
    } else {
      listener.setProcessingEnvironment(environment);
      listener.setOptions(options);
    }
    return listener;
  }

  @Override
  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latestSupported();
  }

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    // Returning false leaves every annotation unclaimed, so other processors still see them.
    return false;
  }
}
