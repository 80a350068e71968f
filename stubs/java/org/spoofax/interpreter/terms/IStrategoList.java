/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.interpreter.terms;

public interface IStrategoList extends IStrategoTerm, Iterable<IStrategoTerm> {
}
