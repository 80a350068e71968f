/*
 * Extends the Spoofax term factory with name-based constructor applications. Its helpers prepend a
 * labelled annotation such as Type(t), Name("x") or Symbol("s") to a term and return the term
 * rebuilt by annotateTerm.
 */
package oracle.pgx.algorithm.spoofax;

import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.terms.StrategoConstructor;
import org.spoofax.terms.TermFactory;

public class SimpleTermFactory extends TermFactory implements ISimpleTermFactory {

  @Override
  public IStrategoTerm makeAppl(String constructorName, IStrategoTerm... children) {
    // The constructor's arity comes from the number of children, so makeAppl("Type", t) builds the
    // constructor Type/1.
    StrategoConstructor constructor = makeConstructor(constructorName, children.length);
    return makeAppl(constructor, children);
  }

  @Override
  public IStrategoString makeString(Object string) {
    // String.valueOf turns any object into text, so a null argument becomes the string "null".
    return super.makeString(String.valueOf(string));
  }

  public IStrategoTerm putAnnotation(IStrategoTerm term, IStrategoTerm annotation) {
    IStrategoList oldAnnotations = term.getAnnotations();
    // The new annotation is consed at the head, so it comes before any annotations the term
    // already had.
    IStrategoList newAnnotations = makeListCons(annotation, oldAnnotations);
    return annotateTerm(term, newAnnotations);
  }

  public IStrategoTerm addType(IStrategoTerm term, IStrategoTerm type) {
    return putAnnotation(term, makeAppl("Type", type));
  }

  public IStrategoTerm addName(IStrategoTerm term, IStrategoString name) {
    return putAnnotation(term, makeAppl("Name", name));
  }

  public IStrategoTerm addSymbol(IStrategoTerm term, String symbol) {
    return putAnnotation(term, makeAppl("Symbol", makeString(symbol)));
  }

  public IStrategoTerm addModifiers(IStrategoTerm term, IStrategoTerm[] modifiers) {
    return putAnnotation(term, makeAppl("Modifiers", makeList(modifiers)));
  }
}
