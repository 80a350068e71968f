/* Stand-in for the Stratego interpreter: a small working replacement, not the real library. */
package org.strategoxt.lang;

import org.spoofax.interpreter.core.InterpreterException;
import org.spoofax.interpreter.terms.IStrategoTerm;

/** A strategy written in Java; the runtime creates it through its no-argument constructor. */
public abstract class Strategy {
  /**
   * Returns the new current term, or null when the strategy fails; a fatal error is thrown as
   * InterpreterErrorExit.
   */
  public abstract IStrategoTerm invoke(IStrategoTerm current) throws InterpreterException;
}
