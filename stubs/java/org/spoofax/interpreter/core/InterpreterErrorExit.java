/* Stand-in for the Stratego interpreter: a small working replacement, not the real library. */
package org.spoofax.interpreter.core;

import org.spoofax.interpreter.terms.IStrategoTerm;

/** A strategy's fatal error on a term. */
public class InterpreterErrorExit extends InterpreterException {
  private final IStrategoTerm term;

  public InterpreterErrorExit(String message, IStrategoTerm term) {
    super(message + ": " + term);
    this.term = term;
  }

  public IStrategoTerm getTerm() {
    return term;
  }
}
