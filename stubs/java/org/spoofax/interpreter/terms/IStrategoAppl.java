/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.interpreter.terms;

public interface IStrategoAppl extends IStrategoTerm {
  /** The name of the term's constructor. */
  String getName();
}
