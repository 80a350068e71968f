/*
 * Declares a minimal term-building interface: constructor applications looked up by name, and
 * Stratego strings made from any object.
 */
package oracle.pgx.algorithm.spoofax;

import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;

public interface ISimpleTermFactory {

  IStrategoTerm makeAppl(String constructorName, IStrategoTerm... children);

  IStrategoString makeString(Object string);
}
