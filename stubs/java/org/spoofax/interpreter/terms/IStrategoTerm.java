/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.interpreter.terms;

public interface IStrategoTerm extends ISimpleTerm {
  IStrategoList getAnnotations();

  IStrategoTerm[] getAllSubterms();

  IStrategoTerm getSubterm(int index);

  int getSubtermCount();
}
