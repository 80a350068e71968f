/*
 * Collects a list of (Java term, message) tuples for the members of every GraphAlgorithm class in
 * a compilation unit. Fields and nested classes are reported as they stand, constructors are
 * skipped, and every other member is walked recursively by check. The walk reports any term whose
 * constructor is in UNSUPPORTED, and any method call whose Symbol is not in API. The result is a
 * Stratego list, empty when nothing was found.
 */
package oracle.pgx.algorithm.javagm;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.spoofax.interpreter.terms.IStrategoAppl;
import org.spoofax.interpreter.terms.IStrategoTerm;

/**
 * The strategy analyze: a list of (Java term, message) tuples, one for each construct of a
 * GraphAlgorithm class that cannot be translated to Green-Marl. An empty list means it passed.
 */
public class Analyze extends JavaGmStrategy {
  /**
   * Java term constructors that are reported wherever they occur in a checked member, however
   * deeply nested.
   */
  private static final Set<String> UNSUPPORTED = ImmutableSet.of("Try", "Throw", "Synchronized",
      "Switch", "Assert", "LabeledStatement", "Break", "Continue", "ForLoop", "EnhancedForLoop",
      "NewClass", "NewArray", "ArrayAccess", "InstanceOf", "Cast", "StringLit", "NullLit",
      "MemberReference");

  /** The members of the algorithm API, and of the JDK, that may be called. */
  private static final Set<String> API = ImmutableSet.of(
      "oracle.pgx.algorithm.PgxGraph.getVertices",
      "oracle.pgx.algorithm.PgxGraph.getNumVertices",
      "oracle.pgx.algorithm.PgxVertex.getOutNeighbors",
      "oracle.pgx.algorithm.PgxVertex.getInNeighbors",
      "oracle.pgx.algorithm.PgxVertex.getOutDegree",
      "oracle.pgx.algorithm.PgxVertex.getInDegree",
      "oracle.pgx.algorithm.VertexCollection.forEach",
      "oracle.pgx.algorithm.VertexProperty.get",
      "oracle.pgx.algorithm.VertexProperty.set",
      "oracle.pgx.algorithm.VertexProperty.setAll",
      "oracle.pgx.algorithm.Scalar.create",
      "oracle.pgx.algorithm.Scalar.get",
      "oracle.pgx.algorithm.Scalar.set",
      "oracle.pgx.algorithm.Scalar.reduceAdd",
      "java.lang.Math.abs");

  @Override
  public IStrategoTerm invoke(IStrategoTerm compilationUnit) {
    List<IStrategoTerm> messages = new ArrayList<>();
    for (IStrategoTerm clazz : algorithmClasses(compilationUnit)) {
      // Subterm 0 of a Class term is its member list.
      for (IStrategoTerm member : clazz.getSubterm(0).getAllSubterms()) {
        if (is(member, "Variable")) {
          report(messages, member, "Fields are not supported in a graph algorithm");
        } else if (is(member, "Class")) {
          report(messages, member, "Nested classes are not supported in a graph algorithm");
        } else if (!isConstructor(member)) {
          check(member, messages);
        }
      }
    }
    // The messages come back in walk order: members in declaration order, each one depth-first.
    return factory.makeList(messages.toArray(new IStrategoTerm[0]));
  }

  private void check(IStrategoTerm term, List<IStrategoTerm> messages) {
    if (term instanceof IStrategoAppl) {
      String constructor = ((IStrategoAppl) term).getName();
      if (UNSUPPORTED.contains(constructor)) {
        report(messages, term, constructor + " is not supported in a graph algorithm");
      } else if (constructor.equals("MethodInvocation")) {
        // The Symbol is the qualified member name, so a call to a method of the algorithm class
        // itself, such as helper(), shows as Unsupported.helper and is reported.
        String method = symbol(term.getSubterm(0));
        if (!API.contains(method)) {
          report(messages, term, "The method " + method + " is not supported in a graph algorithm");
        }
      }
    }
    // Children are checked even after their parent was reported, so an unsupported construct can
    // add several messages, one for each problem inside it.
    for (IStrategoTerm child : term.getAllSubterms()) {
      check(child, messages);
    }
  }

  private void report(List<IStrategoTerm> messages, IStrategoTerm term, String message) {
    // Each message is a tuple of the offending term and the message string.
    messages.add(factory.makeTuple(term, factory.makeString(message)));
  }
}
