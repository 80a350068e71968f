package oracle.pgx.algorithm.javagm;

import java.util.ArrayList;
import java.util.List;

import oracle.pgx.algorithm.spoofax.SimpleTermFactory;

import org.spoofax.interpreter.terms.IStrategoAppl;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.lang.Strategy;

/**
 * What the strategies of the algorithm.javagm language share: reading the Java term that
 * OriginTermBuilder makes.
 */
abstract class JavaGmStrategy extends Strategy {
  protected final SimpleTermFactory factory = new SimpleTermFactory();

  static boolean is(IStrategoTerm term, String constructor) {
    return term instanceof IStrategoAppl && ((IStrategoAppl) term).getName().equals(constructor);
  }

  static String string(IStrategoTerm term) {
    return ((IStrategoString) term).stringValue();
  }

  /** The first annotation of the term with that constructor, or null. */
  static IStrategoTerm annotation(IStrategoTerm term, String constructor) {
    for (IStrategoTerm annotation : term.getAnnotations()) {
      if (is(annotation, constructor)) {
        return annotation;
      }
    }
    return null;
  }

  /** The member that the term's Symbol annotation names, e.g. "java.lang.Math.abs", or null. */
  static String symbol(IStrategoTerm term) {
    IStrategoTerm symbol = annotation(term, "Symbol");
    return symbol == null ? null : string(symbol.getSubterm(0));
  }

  /** True for a Method term of a constructor, which javac names {@code <init>}. */
  static boolean isConstructor(IStrategoTerm member) {
    return is(member, "Method") && string(member.getSubterm(1)).equals("<init>");
  }

  /** The Class terms of a CompilationUnit that are annotated GraphAlgorithm. */
  static List<IStrategoTerm> algorithmClasses(IStrategoTerm compilationUnit) {
    List<IStrategoTerm> classes = new ArrayList<>();
    for (IStrategoTerm clazz : compilationUnit.getSubterm(0).getAllSubterms()) {
      IStrategoTerm modifiers = annotation(clazz, "Modifiers");
      for (IStrategoTerm annotation : modifiers.getSubterm(0).getAllSubterms()) {
        String text = string(annotation);
        if (text.equals("@GraphAlgorithm") || text.endsWith(".GraphAlgorithm")) {
          classes.add(clazz);
          break;
        }
      }
    }
    return classes;
  }
}
