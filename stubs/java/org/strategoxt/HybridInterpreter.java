/* Stand-in for the Stratego interpreter: a small working replacement, not the real library. */
package org.strategoxt;

import java.util.Map;

import org.spoofax.interpreter.core.InterpreterException;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.lang.Strategy;

/** Holds a current term and the strategies of one language component. */
public class HybridInterpreter {
  private final Map<String, Strategy> strategies;
  private IStrategoTerm current;

  public HybridInterpreter(Map<String, Strategy> strategies) {
    this.strategies = strategies;
  }

  public void setCurrent(IStrategoTerm term) {
    current = term;
  }

  public IStrategoTerm current() {
    return current;
  }

  /** Runs the named strategy on the current term; false when it fails, leaving the term as it was. */
  public boolean invoke(String name) throws InterpreterException {
    Strategy strategy = strategies.get(name);
    if (strategy == null) {
      throw new InterpreterException("No strategy named " + name);
    }
    IStrategoTerm result = strategy.invoke(current);
    if (result == null) {
      return false;
    }
    current = result;
    return true;
  }
}
