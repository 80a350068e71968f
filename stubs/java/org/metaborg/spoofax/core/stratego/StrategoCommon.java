/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.spoofax.core.stratego;

import org.metaborg.core.MetaborgException;
import org.spoofax.interpreter.core.InterpreterException;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.terms.TermFactory;
import org.strategoxt.HybridInterpreter;

/**
 * Unlike the library's terms, structurally equal terms are not equal here, because nothing in
 * these term classes overrides equals.
 */
public class StrategoCommon implements IStrategoCommon {
  private final TermFactory factory = new TermFactory();

  @Override
  public IStrategoTerm invoke(HybridInterpreter interpreter, IStrategoTerm term, String strategy)
      throws MetaborgException {
    interpreter.setCurrent(term);
    try {
      return interpreter.invoke(strategy) ? interpreter.current() : null;
    } catch (InterpreterException e) {
      throw new MetaborgException("Invoking strategy " + strategy + " failed", e);
    }
  }

  /** The term's ATerm text. */
  @Override
  public IStrategoString prettyPrint(IStrategoTerm term) {
    return factory.makeString(term.toString());
  }
}
