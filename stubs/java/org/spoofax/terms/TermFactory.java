/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms;

import java.util.ArrayList;
import java.util.List;

import org.spoofax.interpreter.terms.IStrategoAppl;
import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.interpreter.terms.IStrategoTuple;

public class TermFactory {
  public StrategoConstructor makeConstructor(String name, int arity) {
    return new StrategoConstructor(name, arity);
  }

  public IStrategoAppl makeAppl(StrategoConstructor constructor, IStrategoTerm... children) {
    return new StrategoAppl(constructor, children.clone(), null);
  }

  public IStrategoString makeString(String value) {
    return new StrategoString(value, null);
  }

  public IStrategoList makeList(IStrategoTerm... elements) {
    return new StrategoList(elements.clone(), null);
  }

  /**
   * Copies the head and every tail element into a new flat list, unlike the Spoofax library, whose
   * cons cell keeps the given tail list as it is.
   */
  public IStrategoList makeListCons(IStrategoTerm head, IStrategoList tail) {
    List<IStrategoTerm> elements = new ArrayList<>();
    elements.add(head);
    tail.forEach(elements::add);
    return new StrategoList(elements.toArray(new IStrategoTerm[0]), null);
  }

  public IStrategoTuple makeTuple(IStrategoTerm... elements) {
    return new StrategoTuple(elements.clone(), null);
  }

  /** A new term like the given one, carrying the given annotations. */
  public IStrategoTerm annotateTerm(IStrategoTerm term, IStrategoList annotations) {
    return ((StrategoTerm) term).withAnnotations(annotations);
  }
}
