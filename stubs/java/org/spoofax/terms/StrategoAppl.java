/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms;

import org.spoofax.interpreter.terms.IStrategoAppl;
import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoTerm;

public class StrategoAppl extends StrategoTerm implements IStrategoAppl {
  private final StrategoConstructor constructor;

  public StrategoAppl(StrategoConstructor constructor, IStrategoTerm[] children,
      IStrategoList annotations) {
    super(children, annotations);
    this.constructor = constructor;
  }

  @Override
  public String getName() {
    return constructor.getName();
  }

  @Override
  protected StrategoTerm withAnnotations(IStrategoList annotations) {
    return new StrategoAppl(constructor, subterms, annotations);
  }

  @Override
  protected String text() {
    return getName() + "(" + joined() + ")";
  }
}
