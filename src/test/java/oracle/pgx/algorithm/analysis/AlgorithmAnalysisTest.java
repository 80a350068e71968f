/*
 * Checks that AlgorithmAnalysis refuses an analyze result whose element is a bare string rather
 * than a (term, message) tuple, by registering a stub strategy under that name in a
 * HybridInterpreter.
 */
package oracle.pgx.algorithm.analysis;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import oracle.pgx.algorithm.spoofax.SimpleTermFactory;

import org.junit.jupiter.api.Test;
import org.metaborg.spoofax.core.stratego.StrategoCommon;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.HybridInterpreter;
import org.strategoxt.lang.Strategy;

class AlgorithmAnalysisTest {
  private final SimpleTermFactory factory = new SimpleTermFactory();

  @Test
  void resultElementThatIsNotATupleIsRefused() {
    // The stub ignores its input and always returns the malformed list.
    Strategy analyze = new Strategy() {
      @Override
      public IStrategoTerm invoke(IStrategoTerm current) {
        return factory.makeList(factory.makeString("not a tuple"));
      }
    };
    HybridInterpreter interpreter = new HybridInterpreter(Map.of("analyze", analyze));
    AlgorithmAnalysis analysis = new AlgorithmAnalysis(new StrategoCommon());
    // The CompilationUnit term can be empty, because the stub never looks at it.
    assertThrows(AlgorithmAnalysisException.class,
        () -> analysis.analyzeJavaTerm(interpreter, factory.makeAppl("CompilationUnit")));
  }
}
