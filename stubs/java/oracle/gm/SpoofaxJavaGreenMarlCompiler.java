/* Stand-in for the Green-Marl compiler API: a plain replacement doing what this plug-in needs, not the real compiler. */
package oracle.gm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.gm.analysis.GreenMarlAnalysisResult;
import oracle.gm.analysis.GreenMarlMessage;
import oracle.gm.api.CodeCompilationResult;
import oracle.gm.api.CompilerOptions;
import oracle.gm.api.NamespaceInfo;

import org.metaborg.core.context.IContext;
import org.metaborg.core.messages.MessageSeverity;
import org.spoofax.interpreter.terms.IStrategoAppl;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;

/**
 * Analyzes a Green-Marl term by one rule, a scalar assigned inside a parallel Foreach, and turns a
 * Program into a Java class that holds the term's text.
 */
public class SpoofaxJavaGreenMarlCompiler {
  public IContext createContext() {
    return new IContext() {
    };
  }

  /** The analyzed term is the term given, origins and all. */
  public GreenMarlAnalysisResult analyze(IStrategoTerm term, IContext context) {
    List<GreenMarlMessage> messages = new ArrayList<>();
    check(term, null, messages);
    return new GreenMarlAnalysisResult(term, messages);
  }

  /**
   * Walks the term; declared holds the names declared in the innermost enclosing Foreach (its
   * iterator included), or is null outside of any Foreach.
   */
  private void check(IStrategoTerm term, Set<String> declared, List<GreenMarlMessage> messages) {
    if (is(term, "Foreach")) {
      declared = new HashSet<>();
      declared.add(string(term.getSubterm(0)));
    } else if (is(term, "VarDecl") && declared != null) {
      declared.add(string(term.getSubterm(1)));
    } else if (is(term, "Assign") && declared != null && is(term.getSubterm(0), "Var")) {
      String name = string(term.getSubterm(0).getSubterm(0));
      if (!declared.contains(name)) {
        messages.add(new GreenMarlMessage(MessageSeverity.ERROR, term, "Scalar " + name
            + " is written inside a parallel Foreach without a reduction, such as reduceAdd"));
      }
    }
    for (IStrategoTerm child : term.getAllSubterms()) {
      check(child, declared, messages);
    }
  }

  /** Java source for a Program; any other term gives code that is not valid. */
  public CodeCompilationResult compileAnalyzedTerm(IStrategoTerm term, String className,
      NamespaceInfo namespaces, CompilerOptions options, IContext context) {
    if (!is(term, "Program")) {
      return new CodeCompilationResult(null);
    }
    String text = term.toString().replace("\\", "\\\\").replace("\"", "\\\"");
    String packageLine = options.getJavaPackage().map(p -> "package " + p + ";\n\n").orElse("");
    return new CodeCompilationResult(packageLine + "public class " + className + " {\n"
        + "  public static final String GREEN_MARL = \"" + text + "\";\n}\n");
  }

  private static boolean is(IStrategoTerm term, String constructor) {
    return term instanceof IStrategoAppl && ((IStrategoAppl) term).getName().equals(constructor);
  }

  private static String string(IStrategoTerm term) {
    return ((IStrategoString) term).stringValue();
  }
}
