/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms;

import java.util.Arrays;
import java.util.Iterator;

import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoTerm;

public class StrategoList extends StrategoTerm implements IStrategoList {
  static final StrategoList EMPTY = new StrategoList(new IStrategoTerm[0], null);

  public StrategoList(IStrategoTerm[] elements, IStrategoList annotations) {
    super(elements, annotations);
  }

  @Override
  public Iterator<IStrategoTerm> iterator() {
    return Arrays.asList(subterms).iterator();
  }

  @Override
  protected StrategoTerm withAnnotations(IStrategoList annotations) {
    return new StrategoList(subterms, annotations);
  }

  @Override
  protected String text() {
    return "[" + joined() + "]";
  }
}
