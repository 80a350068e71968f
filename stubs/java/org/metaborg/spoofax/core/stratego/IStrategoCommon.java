/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.spoofax.core.stratego;

import org.metaborg.core.MetaborgException;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.HybridInterpreter;

public interface IStrategoCommon {
  /** The term the strategy gives, or null when it fails. */
  IStrategoTerm invoke(HybridInterpreter interpreter, IStrategoTerm term, String strategy)
      throws MetaborgException;

  IStrategoString prettyPrint(IStrategoTerm term);
}
