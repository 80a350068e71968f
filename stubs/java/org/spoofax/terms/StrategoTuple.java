/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms;

import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.interpreter.terms.IStrategoTuple;

public class StrategoTuple extends StrategoTerm implements IStrategoTuple {
  public StrategoTuple(IStrategoTerm[] elements, IStrategoList annotations) {
    super(elements, annotations);
  }

  @Override
  public IStrategoTerm get(int index) {
    return getSubterm(index);
  }

  @Override
  protected StrategoTerm withAnnotations(IStrategoList annotations) {
    return new StrategoTuple(subterms, annotations);
  }

  @Override
  protected String text() {
    return "(" + joined() + ")";
  }
}
