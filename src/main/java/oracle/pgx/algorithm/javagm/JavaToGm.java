/*
 * Translates the Java term of a compilation unit into a Green-Marl Program term: each
 * non-constructor Method of every GraphAlgorithm class becomes a Procedure, built by descending
 * through statement, action for expression statements, expression, variable and foreach, while
 * type and name read javac's Type and Name annotations. Every term is made through gm, list or
 * gmString, which attach the Java term given as its origin. Any construct without a rule throws
 * from fail, ending the whole translation at the first such term. Fields and nested classes are
 * passed over here rather than reported.
 */
package oracle.pgx.algorithm.javagm;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.spoofax.interpreter.core.InterpreterErrorExit;
import org.spoofax.interpreter.terms.IStrategoAppl;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.terms.attachments.OriginAttachment;

/**
 * The strategy java-to-gm: the Green-Marl Program of the GraphAlgorithm classes of a Java term.
 * Every Green-Marl term made has the Java term it was made from as its origin; a Java term that
 * cannot be translated ends the strategy with a fatal error carrying that term.
 */
public class JavaToGm extends JavaGmStrategy {
  /**
   * Prefix of the qualified names that Symbol and Type annotations give for the algorithm API,
   * e.g. API + "Scalar" is "oracle.pgx.algorithm.Scalar".
   */
  private static final String API = "oracle.pgx.algorithm.";

  /** Java types and the Green-Marl types they give. */
  private static final Map<String, String> TYPES = ImmutableMap.<String, String>builder()
      .put("int", "Int").put("java.lang.Integer", "Int")
      .put("long", "Long").put("java.lang.Long", "Long")
      .put("float", "Float").put("java.lang.Float", "Float")
      .put("double", "Double").put("java.lang.Double", "Double")
      .put("boolean", "Bool").put("java.lang.Boolean", "Bool")
      .put(API + "PgxGraph", "Graph")
      .build();

  /** Java expression constructors that keep their children, and the Green-Marl names they get. */
  private static final Map<String, String> OPERATORS = ImmutableMap.<String, String>builder()
      .put("Equals", "Equals").put("Unequals", "Unequals").put("Divide", "Divide")
      .put("Multiply", "Multiply").put("Remainder", "Remainder").put("Plus", "Plus")
      .put("Minus", "Minus").put("GreaterThan", "GreaterThan").put("LessThan", "LessThan")
      .put("GreaterThanEqual", "GreaterThanEqual").put("LessThanEqual", "LessThanEqual")
      .put("ConditionalAnd", "And").put("ConditionalOr", "Or").put("UMin", "Neg")
      .put("Not", "Not").put("ConditionalExpression", "Ternary")
      .build();

  /**
   * The calls whose result a forEach may iterate over, and the Green-Marl source constructor each
   * gives; foreach fails on any other collection.
   */
  private static final Map<String, String> SOURCES = ImmutableMap.of(
      API + "PgxGraph.getVertices", "Nodes",
      API + "PgxVertex.getOutNeighbors", "OutNbrs",
      API + "PgxVertex.getInNeighbors", "InNbrs");

  @Override
  public IStrategoTerm invoke(IStrategoTerm compilationUnit) throws InterpreterErrorExit {
    List<IStrategoTerm> procedures = new ArrayList<>();
    for (IStrategoTerm clazz : algorithmClasses(compilationUnit)) {
      for (IStrategoTerm member : clazz.getSubterm(0).getAllSubterms()) {
        if (is(member, "Method") && !isConstructor(member)) {
          procedures.add(procedure(member));
        }
      }
    }
    // The Program and its procedure list both take the whole compilation unit as origin, since no
    // single method stands for them.
    return gm("Program", compilationUnit, list(compilationUnit, procedures));
  }

  /** Method(returnType option, name, params, body option); a method without a body fails. */
  private IStrategoTerm procedure(IStrategoTerm method) throws InterpreterErrorExit {
    List<IStrategoTerm> inArgs = new ArrayList<>();
    List<IStrategoTerm> outArgs = new ArrayList<>();
    // Each parameter is a Variable term whose subterm 1 is its name string; in and out arguments
    // keep their Java order within their own list, so run(g, @Out out, strict, @Out seen) gives
    // ins [g, strict] and outs [out, seen].
    for (IStrategoTerm param : method.getSubterm(2).getAllSubterms()) {
      IStrategoTerm arg = gm("Arg", param, name(param.getSubterm(1), param), type(param));
      IStrategoTerm modifiers = annotation(param, "Modifiers");
      boolean out = false;
      // A parameter is an out argument when any of its annotations is Out, by simple or qualified
      // name; other annotations are ignored.
      for (IStrategoTerm annotation : modifiers.getSubterm(0).getAllSubterms()) {
        String constructor = ((IStrategoAppl) annotation).getName();
        out |= constructor.equals("Out") || constructor.endsWith(".Out");
      }
      (out ? outArgs : inArgs).add(arg);
    }
    IStrategoTerm returnType = method.getSubterm(0);
    // A method with no return type term, or whose declared type is void, gives None(); any other
    // return type must map through type, or the translation fails.
    boolean isVoid = is(returnType, "None")
        || javaType(declaredType(returnType.getSubterm(0))).equals("void");
    IStrategoTerm returnOption = isVoid ? gm("None", method)
        : gm("Some", method, type(returnType.getSubterm(0)));
    IStrategoTerm body = method.getSubterm(3);
    if (is(body, "None")) {
      throw fail(method);
    }
    return gm("Procedure", method, name(method.getSubterm(1), method), list(method, inArgs),
        list(method, outArgs), returnOption, statement(body.getSubterm(0)));
  }

  private IStrategoTerm statement(IStrategoTerm term) throws InterpreterErrorExit {
    // Non-application terms give an empty constructor name and so reach the default, failing like
    // any statement without a rule, such as Try or Switch.
    switch (constructor(term)) {
      case "Block":
        List<IStrategoTerm> statements = new ArrayList<>();
        for (IStrategoTerm statement : term.getSubterm(0).getAllSubterms()) {
          statements.add(statement(statement));
        }
        return gm("Block", term, list(term, statements));
      case "Variable":
        return variable(term);
      case "If":
        // The else branch is a Java option, so a missing else becomes None() with the If as
        // origin.
        return gm("If", term, expression(term.getSubterm(0)), statement(term.getSubterm(1)),
            option(term.getSubterm(2), term, this::statement));
      case "While":
        return gm("While", term, expression(term.getSubterm(0)), statement(term.getSubterm(1)));
      case "DoWhile":
        return gm("DoWhile", term, statement(term.getSubterm(0)), expression(term.getSubterm(1)));
      case "Return":
        return gm("Return", term, option(term.getSubterm(0), term, this::expression));
      case "ExpressionStatement":
        // Only expressions that act as statements are allowed here; a bare read such as
        // g.getNumVertices(); fails in action.
        return action(term.getSubterm(0));
      default:
        throw fail(term);
    }
  }

  /**
   * Lets method references such as this::statement be passed along while still throwing the
   * checked InterpreterErrorExit, which the java.util.function types do not allow.
   */
  private interface Translation {
    IStrategoTerm apply(IStrategoTerm javaTerm) throws InterpreterErrorExit;
  }

  /** None() or Some(translation(x)) for a Java option; the origin is the Java term holding it. */
  private IStrategoTerm option(IStrategoTerm option, IStrategoTerm origin, Translation translation)
      throws InterpreterErrorExit {
    return is(option, "None") ? gm("None", origin)
        : gm("Some", origin, translation.apply(option.getSubterm(0)));
  }

  /**
   * Variable(type, name, initializer) gives VarDecl(type, name, None|Some(e)); for a
   * {@code Scalar<T>} it is T, and its initializer must be Scalar.create.
   */
  private IStrategoTerm variable(IStrategoTerm variable) throws InterpreterErrorExit {
    IStrategoTerm declaredType = declaredType(variable);
    IStrategoTerm initializer = variable.getSubterm(2);
    IStrategoTerm type;
    IStrategoTerm initializerOption;
    // A Scalar<T> is a plain Green-Marl variable of type T, so its value must come from
    // Scalar.create: Scalar<Double> diff = Scalar.create() gives VarDecl(Double(), "diff",
    // None()), and Scalar.create(0.0) gives Some(DoubleLit("0.0")).
    if (javaType(declaredType).equals(API + "Scalar")) {
      // Subterm 1 of the javac ClassType is its type-argument list, and the first argument is T.
      type = type(declaredType.getSubterm(1).getSubterm(0), variable);
      // A missing initializer leaves create null, which is() rejects, so the declaration fails, as
      // an alias such as Scalar<Integer> copy = given also does.
      IStrategoTerm create = is(initializer, "Some") ? initializer.getSubterm(0) : null;
      if (!is(create, "MethodInvocation")
          || !(API + "Scalar.create").equals(symbol(create.getSubterm(0)))) {
        throw fail(variable);
      }
      IStrategoTerm[] arguments = create.getSubterm(1).getAllSubterms();
      // Only the first argument of create is used.
      initializerOption = arguments.length == 0 ? gm("None", create)
          : gm("Some", create, expression(arguments[0]));
    } else {
      type = type(declaredType, variable);
      initializerOption = option(initializer, variable, this::expression);
    }
    return gm("VarDecl", variable, type, name(variable.getSubterm(1), variable), initializerOption);
  }

  /** An expression that stands as a statement: assignments and calls. */
  private IStrategoTerm action(IStrategoTerm term) throws InterpreterErrorExit {
    // Plain = becomes Assign and += becomes ReduceAdd, e.g. total += 2 gives
    // ReduceAdd(Var("total"), IntLit("2")); other compound assignments fail. The assigned side
    // must be a bare Identifier, as var requires.
    switch (constructor(term)) {
      case "Assignment":
        return gm("Assign", term, var(term.getSubterm(0)), expression(term.getSubterm(1)));
      case "AssignmentAdd":
        return gm("ReduceAdd", term, var(term.getSubterm(0)), expression(term.getSubterm(1)));
      case "PostInc":
      case "PostDec":
        // PostInc and PostDec keep their constructor name and take only the variable.
        return gm(constructor(term), term, var(term.getSubterm(0)));
      case "MethodInvocation":
        IStrategoTerm receiver = receiver(term);
        IStrategoTerm[] arguments = term.getSubterm(1).getAllSubterms();
        // String.valueOf turns a missing Symbol into "null", so the switch reaches its default and
        // fails instead of throwing NullPointerException.
        switch (String.valueOf(symbol(term.getSubterm(0)))) {
          case API + "Scalar.set":
            // A Scalar write targets the scalar's own variable, given by the receiver identifier.
            return gm("Assign", term, var(receiver), expression(arguments[0]));
          case API + "Scalar.reduceAdd":
            return gm("ReduceAdd", term, var(receiver), expression(arguments[0]));
          case API + "VertexProperty.set":
            // out.set(v, x) gives Assign(PropAccess(v, "out"), x); the property must be named by a
            // bare identifier.
            IStrategoTerm access = gm("PropAccess", term, expression(arguments[0]), name(receiver));
            return gm("Assign", term, access, expression(arguments[1]));
          case API + "VertexProperty.setAll":
            return gm("AssignAll", term, name(receiver), expression(arguments[0]));
          case API + "VertexCollection.forEach":
            return foreach(term, receiver, arguments[0]);
          default:
            throw fail(term);
        }
      default:
        throw fail(term);
    }
  }

  /** c.forEach(v -> body) gives Foreach(v, source, body). */
  private IStrategoTerm foreach(IStrategoTerm call, IStrategoTerm collection, IStrategoTerm lambda)
      throws InterpreterErrorExit {
    // The collection must itself be a call listed in SOURCES, e.g. g.getVertices() gives
    // Nodes(Var("g")) and v.getInNeighbors() gives InNbrs(Var("v")); a variable holding a
    // collection fails.
    String sourceConstructor = is(collection, "MethodInvocation")
        ? SOURCES.get(symbol(collection.getSubterm(0))) : null;
    if (sourceConstructor == null) {
      throw fail(collection);
    }
    IStrategoTerm source = gm(sourceConstructor, collection, expression(receiver(collection)));
    // Subterm 0 of the lambda is its parameter list, which must hold exactly one iterator; subterm
    // 1 is its body.
    if (!is(lambda, "LambdaExpression") || lambda.getSubterm(0).getSubtermCount() != 1) {
      throw fail(lambda);
    }
    IStrategoTerm iterator = lambda.getSubterm(0).getSubterm(0);
    IStrategoTerm body = lambda.getSubterm(1);
    // An expression-bodied lambda such as w -> seen.set(w, true) is translated with action and
    // wrapped in a one-statement Block.
    IStrategoTerm block = is(body, "Block") ? statement(body)
        : gm("Block", body, list(body, List.of(action(body))));
    return gm("Foreach", call, name(iterator.getSubterm(1), iterator), source, block);
  }

  private IStrategoTerm expression(IStrategoTerm term) throws InterpreterErrorExit {
    String constructor = constructor(term);
    // Operator terms translate each child in order and only rename the constructor, e.g.
    // ConditionalAnd(a, b) gives And(a', b'), and the three children of ConditionalExpression give
    // Ternary.
    if (OPERATORS.containsKey(constructor)) {
      IStrategoTerm[] operands = term.getAllSubterms();
      for (int i = 0; i < operands.length; i++) {
        operands[i] = expression(operands[i]);
      }
      return gm(OPERATORS.get(constructor), term, operands);
    }
    switch (constructor) {
      case "Identifier":
        return var(term);
      case "IntLit":
      case "LongLit":
      case "FloatLit":
      case "DoubleLit":
        // Literals keep their source text unchanged, so long total = 0 gives IntLit("0") under a
        // Long() declaration.
        return gm(constructor, term, gmString(string(term.getSubterm(0)), term));
      case "True":
      case "False":
        return gm(constructor, term);
      case "UPlus":
      case "Parenthesized":
        // Unary plus and parentheses vanish, leaving only their inner expression, so +total gives
        // Var("total").
        return expression(term.getSubterm(0));
      case "MethodInvocation":
        IStrategoTerm receiver = receiver(term);
        IStrategoTerm[] arguments = term.getSubterm(1).getAllSubterms();
        switch (String.valueOf(symbol(term.getSubterm(0)))) {
          case API + "VertexProperty.get":
            return gm("PropAccess", term, expression(arguments[0]), name(receiver));
          case API + "Scalar.get":
            // Reading a Scalar is reading its variable, since variable declared it as a plain T.
            return var(receiver);
          case API + "PgxGraph.getNumVertices":
            return gm("NumNodes", term, expression(receiver));
          case API + "PgxVertex.getOutDegree":
            return gm("OutDegree", term, expression(receiver));
          case API + "PgxVertex.getInDegree":
            return gm("InDegree", term, expression(receiver));
          case "java.lang.Math.abs":
            return gm("Abs", term, expression(arguments[0]));
          default:
            throw fail(term);
        }
      default:
        throw fail(term);
    }
  }

  /** The receiver r of a call r.m(...), or the call itself when it has none. */
  private static IStrategoTerm receiver(IStrategoTerm call) {
    // Subterm 0 of a MemberSelect is the expression before the dot.
    IStrategoTerm select = call.getSubterm(0);
    return is(select, "MemberSelect") ? select.getSubterm(0) : call;
  }

  /** Identifier(x) gives Var(x). */
  private IStrategoTerm var(IStrategoTerm identifier) throws InterpreterErrorExit {
    return gm("Var", identifier, name(identifier));
  }

  /** The simple name of an Identifier, as a string. */
  private IStrategoTerm name(IStrategoTerm identifier) throws InterpreterErrorExit {
    if (!is(identifier, "Identifier")) {
      throw fail(identifier);
    }
    // The Identifier's string holds the qualified symbol, e.g. "Shapes.count", while its Name
    // annotation holds the simple name "count", which is the name Green-Marl gets.
    return name(annotation(identifier.getSubterm(0), "Name").getSubterm(0), identifier);
  }

  private IStrategoTerm name(IStrategoTerm string, IStrategoTerm origin) {
    return gmString(string(string), origin);
  }

  /** The Green-Marl type of a term's Type annotation. */
  private IStrategoTerm type(IStrategoTerm term) throws InterpreterErrorExit {
    return type(declaredType(term), term);
  }

  /** The javac type of a term, from its Type annotation. */
  private static IStrategoTerm declaredType(IStrategoTerm term) {
    return annotation(term, "Type").getSubterm(0);
  }

  /** The Green-Marl type of a javac type term, ClassType(name, arguments) or PrimitiveType(name). */
  private IStrategoTerm type(IStrategoTerm javaType, IStrategoTerm origin)
      throws InterpreterErrorExit {
    String name = javaType(javaType);
    // Boxed and primitive types share one Green-Marl type, e.g. both int and java.lang.Integer
    // give Int.
    if (TYPES.containsKey(name)) {
      return gm(TYPES.get(name), origin);
    }
    if (name.equals(API + "VertexProperty")) {
      // VertexProperty<T> becomes NodeProperty of T's translation, so VertexProperty<Double> gives
      // NodeProperty(Double()); any other type, such as String, fails at origin.
      return gm("NodeProperty", origin, type(javaType.getSubterm(1).getSubterm(0), origin));
    }
    throw fail(origin);
  }

  private static String javaType(IStrategoTerm javaType) {
    // Subterm 0 of ClassType or PrimitiveType is the type's name string, e.g. "int" or
    // "oracle.pgx.algorithm.Scalar".
    return string(javaType.getSubterm(0));
  }

  private static String constructor(IStrategoTerm term) {
    return term instanceof IStrategoAppl ? ((IStrategoAppl) term).getName() : "";
  }

  private static InterpreterErrorExit fail(IStrategoTerm javaTerm) {
    // The Java term travels with the error, so the caller can locate the construct that could not
    // be translated.
    return new InterpreterErrorExit("Cannot translate to Green-Marl", javaTerm);
  }

  private IStrategoTerm gm(String constructor, IStrategoTerm origin, IStrategoTerm... children) {
    return withOrigin(factory.makeAppl(constructor, children), origin);
  }

  private IStrategoTerm list(IStrategoTerm origin, List<IStrategoTerm> elements) {
    return withOrigin(factory.makeList(elements.toArray(new IStrategoTerm[0])), origin);
  }

  private IStrategoTerm gmString(String value, IStrategoTerm origin) {
    return withOrigin(factory.makeString(value), origin);
  }

  private static IStrategoTerm withOrigin(IStrategoTerm term, IStrategoTerm origin) {
    // The origin is what lets a later Green-Marl term be traced back to the Java term it came
    // from.
    OriginAttachment.setOrigin(term, origin);
    return term;
  }
}
