/*
 * Translates a javac compilation-unit syntax tree into a Stratego term tree by walking it as a
 * TreeScanner: each visit method turns one node kind into a constructor application whose children
 * come from calling accept on the node's subtrees with the same SimpleTermFactory. Absent children
 * become None or Some(...) through nullToOption, and child collections become term lists through
 * map, keeping source order. Identifiers also carry a qualified name from javac's resolved symbol
 * and, when javac has attributed them, a type term built by the inner TypeBuilder from javac Type
 * objects. Modifiers, annotations and member-reference kinds go through the factory's addModifiers
 * or putAnnotation instead of becoming children. Operator, literal and reference kinds without a
 * mapping throw IllegalArgumentException, which propagates out of the recursive walk.
 */
package oracle.pgx.algorithm.plugin;

import com.sun.source.tree.AnnotatedTypeTree;
import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ArrayAccessTree;
import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.AssertTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BinaryTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.BreakTree;
import com.sun.source.tree.CaseTree;
import com.sun.source.tree.CatchTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.CompoundAssignmentTree;
import com.sun.source.tree.ConditionalExpressionTree;
import com.sun.source.tree.ContinueTree;
import com.sun.source.tree.DoWhileLoopTree;
import com.sun.source.tree.EmptyStatementTree;
import com.sun.source.tree.EnhancedForLoopTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.ForLoopTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.IfTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.InstanceOfTree;
import com.sun.source.tree.IntersectionTypeTree;
import com.sun.source.tree.LabeledStatementTree;
import com.sun.source.tree.LambdaExpressionTree;
import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MemberReferenceTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.ParameterizedTypeTree;
import com.sun.source.tree.ParenthesizedTree;
import com.sun.source.tree.PrimitiveTypeTree;
import com.sun.source.tree.ReturnTree;
import com.sun.source.tree.SwitchTree;
import com.sun.source.tree.SynchronizedTree;
import com.sun.source.tree.ThrowTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TryTree;
import com.sun.source.tree.TypeCastTree;
import com.sun.source.tree.TypeParameterTree;
import com.sun.source.tree.UnaryTree;
import com.sun.source.tree.UnionTypeTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.tree.WhileLoopTree;
import com.sun.source.tree.WildcardTree;
import com.sun.source.util.TreeScanner;
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.code.Type;
import com.sun.tools.javac.code.Types;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.util.Name;

import java.util.Collection;
import java.util.function.Function;

import javax.annotation.processing.ProcessingEnvironment;

import oracle.pgx.algorithm.spoofax.SimpleTermFactory;

import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;

/**
 * This class converts a {@link CompilationUnitTree} into a Stratego term suitable for further
 * processing with Stratego rules.
 */
public class TermBuilder extends TreeScanner<IStrategoTerm, SimpleTermFactory> {
  protected ProcessingEnvironment processingEnvironment;
  protected CompilationUnitTree compilationUnit;
  protected Trees trees;

  public TermBuilder(ProcessingEnvironment env, CompilationUnitTree compilationUnit) {
    this.processingEnvironment = env;
    this.compilationUnit = compilationUnit;
    // Trees.instance derives the javac tree utilities from the same processing environment, so a
    // TermBuilder has to be built inside a javac annotation-processing run.
    this.trees = Trees.instance(env);
  }

  /*
   * START: Visit methods.
   */
  @Override
  public IStrategoTerm visitCompilationUnit(CompilationUnitTree compilationUnit,
      SimpleTermFactory factory) {
    // Only the unit's type declarations are translated, so the package clause and imports do not
    // appear in the resulting term. The parameter is used here, not the compilationUnit field.
    IStrategoTerm[] typeDecls = map(compilationUnit.getTypeDecls(),
        typeDecl -> typeDecl.accept(this, factory));
    return factory.makeAppl("CompilationUnit", factory.makeList(typeDecls));
  }

  @Override
  public IStrategoTerm visitClass(ClassTree classTree, SimpleTermFactory factory) {
    // Members are visited recursively in declaration order, so fields, methods and nested classes
    // appear as Variable, Method and Class terms inside the list. The class name, type parameters,
    // superclass and interfaces are not part of the term.
    IStrategoTerm[] members = map(classTree.getMembers(), member -> member.accept(this, factory));
    // Class annotations are recorded as the annotation tree's printed text, unlike variable and
    // type annotations, which are visited into constructor terms by visitAnnotation.
    IStrategoTerm[] annotations = map(classTree.getModifiers().getAnnotations(),
        annotation -> factory.makeString(annotation.toString()));
    IStrategoTerm clazz = factory.makeAppl("Class", factory.makeList(members));
    return factory.addModifiers(clazz, annotations);
  }

  /**
   * Modifier flags such as public or static are attached as a Modifiers(...) annotation on the
   * term rather than as a child, so the Method term keeps exactly four children. The return type
   * is None when javac reports none, as for constructors, and the body is None for a method
   * without one, as for abstract methods.
   */
  @Override
  public IStrategoTerm visitMethod(MethodTree methodTree, SimpleTermFactory factory) {
    IStrategoTerm returnTypeOpt = nullToOption(factory, methodTree.getReturnType(),
        returnType -> returnType.accept(this, factory));
    IStrategoTerm[] params = map(methodTree.getParameters(),
        parameter -> parameter.accept(this, factory));
    // Modifier enum values print as their lowercase keywords, so a public static method gets
    // Modifiers(["public","static"]). Annotations on the method, its type parameters and its
    // throws clause are not recorded.
    IStrategoTerm[] modifiers = map(methodTree.getModifiers().getFlags(),
        flag -> factory.makeString(flag.toString()));
    IStrategoTerm term = factory.makeAppl("Method",
        returnTypeOpt,
        factory.makeString(methodTree.getName()),
        factory.makeList(params),
        nullToOption(factory, methodTree.getBody(), body -> body.accept(this, factory)));
    return factory.putAnnotation(term, factory.makeAppl("Modifiers", factory.makeList(modifiers)));
  }

  @Override
  public IStrategoTerm visitPrimitiveType(PrimitiveTypeTree primitiveTypeTree,
      SimpleTermFactory factory) {
    // The enum constant name is upper case, so an int type becomes PrimitiveType("INT"). A void
    // return type is also a primitive type tree, giving Some(PrimitiveType("VOID")) as a method's
    // return option.
    return factory.makeAppl("PrimitiveType",
        factory.makeString(primitiveTypeTree.getPrimitiveTypeKind().name()));
  }

  @Override
  public IStrategoTerm visitParameterizedType(ParameterizedTypeTree parameterizedTypeTree,
      SimpleTermFactory factory) {
    // Type arguments are visited in order, so List<String> becomes ParameterizedType(<List term>,
    // [<String term>]), with both names as Identifier terms.
    IStrategoTerm[] arguments = map(parameterizedTypeTree.getTypeArguments(),
        argument -> argument.accept(this, factory));
    IStrategoTerm[] annotations = getTypeAnnotations(parameterizedTypeTree, factory);
    IStrategoTerm parameterizedType = factory.makeAppl("ParameterizedType",
        parameterizedTypeTree.getType().accept(this, factory), factory.makeList(arguments));
    return factory.addModifiers(parameterizedType, annotations);
  }

  /**
   * If the base type of a parameterized type is annotated, this method extracts the annotations
   * and turns them into {@code IStrategoTerm}s.
   */
  protected IStrategoTerm[] getTypeAnnotations(ParameterizedTypeTree tree,
      SimpleTermFactory factory) {
    // Reaching the annotations needs javac's internal JCAnnotatedType class. A plain base type
    // yields an empty array, so addModifiers receives no annotations.
    if (!(tree.getType() instanceof JCTree.JCAnnotatedType)) {
      return new IStrategoTerm[0];
    }

    JCTree.JCAnnotatedType type = (JCTree.JCAnnotatedType) tree.getType();
    // The annotations field is a javac List, which is a Collection and can go straight to map;
    // each entry is turned into a constructor term by visitAnnotation.
    return map(type.annotations, annotation -> annotation.accept(this, factory));
  }

  @Override
  public IStrategoTerm visitVariable(VariableTree variableTree, SimpleTermFactory factory) {
    // A declaration whose tree carries no type yields None instead of a visited type.
    IStrategoTerm typeOpt = nullToOption(factory, variableTree.getType(),
        type -> type.accept(this, factory));
    IStrategoTerm initializerOpt = nullToOption(factory, variableTree.getInitializer(),
        initializer -> initializer.accept(this, factory));
    // Only annotations are attached here; modifier flags such as final are not recorded for
    // variables.
    IStrategoTerm[] annotations = map(variableTree.getModifiers().getAnnotations(),
        annotation -> annotation.accept(this, factory));
    // The three children are always present: type option, name and initializer option, so int x;
    // becomes Variable(Some(PrimitiveType("INT")), "x", None).
    IStrategoTerm variable = factory.makeAppl("Variable",
        typeOpt,
        factory.makeString(variableTree.getName()),
        initializerOpt);
    return factory.addModifiers(variable, annotations);
  }

  @Override
  public IStrategoTerm visitBlock(BlockTree blockTree, SimpleTermFactory factory) {
    IStrategoTerm[] statements = map(blockTree.getStatements(),
        statement -> statement.accept(this, factory));
    return factory.makeAppl("Block", factory.makeList(statements));
  }

  @Override
  public IStrategoTerm visitIf(IfTree ifTree, SimpleTermFactory factory) {
    IStrategoTerm condition = ifTree.getCondition().accept(this, factory);
    IStrategoTerm then = ifTree.getThenStatement().accept(this, factory);
    // A missing else branch becomes None, so if (c) s; and if (c) s; else t; both keep three
    // children.
    IStrategoTerm elseOpt = nullToOption(factory, ifTree.getElseStatement(),
        statement -> statement.accept(this, factory));
    return factory.makeAppl("If", condition, then, elseOpt);
  }

  @Override
  public IStrategoTerm visitAssert(AssertTree assertTree, SimpleTermFactory factory) {
    IStrategoTerm condition = assertTree.getCondition().accept(this, factory);
    // The message after the colon in assert c : msg is optional and becomes Some(...) only when
    // written.
    IStrategoTerm detail = nullToOption(factory, assertTree.getDetail(), d -> d.accept(this, factory));
    return factory.makeAppl("Assert", condition, detail);
  }

  @Override
  public IStrategoTerm visitAssignment(AssignmentTree assignmentTree, SimpleTermFactory factory) {
    // The target is visited like any expression, so it becomes an Identifier, MemberSelect or
    // ArrayAccess term depending on what is assigned.
    return factory.makeAppl("Assignment",
        assignmentTree.getVariable().accept(this, factory),
        assignmentTree.getExpression().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitCompoundAssignment(CompoundAssignmentTree compoundAssignmentTree,
      SimpleTermFactory factory) {
    // The constructor name is chosen before the operands are visited, so an unsupported operator
    // throws before any subterm is built.
    String constructorName = getCompoundAssignmentConstructorName(compoundAssignmentTree);
    return factory.makeAppl(constructorName,
        compoundAssignmentTree.getVariable().accept(this, factory),
        compoundAssignmentTree.getExpression().accept(this, factory));
  }

  protected String getCompoundAssignmentConstructorName(
      CompoundAssignmentTree compoundAssignmentTree) {
    // Only += has a mapping: x += 1 becomes AssignmentAdd(Identifier(...), IntLit(...)). Every
    // other compound operator, such as -= or *=, throws IllegalArgumentException.
    switch (compoundAssignmentTree.getKind()) {
      case PLUS_ASSIGNMENT:
        return "AssignmentAdd";
      default:
        throw new IllegalArgumentException(
            "Unknown compound assignment kind: " + compoundAssignmentTree.getKind());
    }
  }

  @Override
  public IStrategoTerm visitEnhancedForLoop(EnhancedForLoopTree enhancedForLoopTree,
      SimpleTermFactory factory) {
    // The loop variable is a VariableTree, so it becomes a Variable term whose initializer option
    // is None.
    return factory.makeAppl("EnhancedForLoop",
        enhancedForLoopTree.getVariable().accept(this, factory),
        enhancedForLoopTree.getExpression().accept(this, factory),
        enhancedForLoopTree.getStatement().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitDoWhileLoop(DoWhileLoopTree doWhileLoopTree, SimpleTermFactory factory) {
    // The body comes before the condition here, while While puts the condition first, so rules
    // matching loops must respect each child order.
    return factory.makeAppl("DoWhile",
        doWhileLoopTree.getStatement().accept(this, factory),
        doWhileLoopTree.getCondition().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitWhileLoop(WhileLoopTree whileLoopTree, SimpleTermFactory factory) {
    return factory.makeAppl("While",
        whileLoopTree.getCondition().accept(this, factory),
        whileLoopTree.getStatement().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitSwitch(SwitchTree switchTree, SimpleTermFactory factory) {
    // Cases keep source order, so fall-through between them can still be seen in the term; a
    // default case carries None as its expression.
    IStrategoTerm[] cases = map(switchTree.getCases(), caseTree -> caseTree.accept(this, factory));
    return factory.makeAppl("Switch",
        switchTree.getExpression().accept(this, factory),
        factory.makeList(cases));
  }

  @Override
  public IStrategoTerm visitReturn(ReturnTree returnTree, SimpleTermFactory factory) {
    // A bare return; becomes Return(None), and return e; becomes Return(Some(<e term>)).
    IStrategoTerm expressionOption = nullToOption(factory, returnTree.getExpression(),
        expression -> expression.accept(this, factory));
    return factory.makeAppl("Return", expressionOption);
  }

  @Override
  public IStrategoTerm visitExpressionStatement(ExpressionStatementTree
      expressionStatementTree, SimpleTermFactory factory) {
    return factory.makeAppl("ExpressionStatement",
        expressionStatementTree.getExpression().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitParenthesized(ParenthesizedTree parenthesizedTree,
      SimpleTermFactory factory) {
    // Parentheses are kept as an explicit node, so rules see (a + b) as Parenthesized(Plus(...))
    // and not Plus directly.
    return factory.makeAppl("Parenthesized", parenthesizedTree.getExpression().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitMemberSelect(MemberSelectTree memberSelectTree,
      SimpleTermFactory factory) {
    // The selected name is stored as a plain string, while the qualifier is visited, so a.b
    // becomes MemberSelect(Identifier(...), "b").
    return factory.makeAppl("MemberSelect", memberSelectTree.getExpression().accept(this, factory),
        factory.makeString(memberSelectTree.getIdentifier()));
  }

  @Override
  public IStrategoTerm visitMemberReference(MemberReferenceTree memberReferenceTree,
      SimpleTermFactory factory) {
    // The reference kind is only reachable through javac's internal JCMemberReference class.
    JCTree.JCMemberReference.ReferenceKind kind =
        ((JCTree.JCMemberReference) memberReferenceTree).kind;
    IStrategoTerm memberReference = factory.makeAppl("MemberReference",
        memberReferenceTree.getQualifierExpression().accept(this, factory),
        factory.makeString(memberReferenceTree.getName()));
    // The kind goes into a term annotation so MemberReference keeps exactly two children,
    // qualifier and name.
    return factory.putAnnotation(memberReference, kindToTerm(kind, factory));
  }

  protected IStrategoTerm kindToTerm(JCTree.JCMemberReference.ReferenceKind kind,
      SimpleTermFactory factory) {
    // Only bound, unbound and static references have a mapping; any other reference kind throws
    // IllegalArgumentException.
    switch (kind) {
      case BOUND:
        return factory.makeAppl("Kind", factory.makeAppl("Bound"));
      case UNBOUND:
        return factory.makeAppl("Kind", factory.makeAppl("Unbound"));
      case STATIC:
        return factory.makeAppl("Kind", factory.makeAppl("Static"));
      default:
        throw new IllegalArgumentException("Unsupported kind: " + kind);
    }
  }

  @Override
  public IStrategoTerm visitMethodInvocation(MethodInvocationTree methodInvocationTree,
      SimpleTermFactory factory) {
    // The method select is visited as an expression, giving an Identifier for f(x) and a
    // MemberSelect for o.f(x). Explicit type arguments on the call are not recorded.
    IStrategoTerm[] arguments = map(methodInvocationTree.getArguments(),
        argument -> argument.accept(this, factory));
    return factory.makeAppl("MethodInvocation",
        methodInvocationTree.getMethodSelect().accept(this, factory), factory.makeList(arguments));
  }

  @Override
  public IStrategoTerm visitUnary(UnaryTree unaryTree, SimpleTermFactory factory) {
    // The name is looked up before the operand is visited, so prefix increment, prefix decrement
    // and bitwise complement throw before any subterm is built. For example -x becomes
    // UMin(Identifier(...)).
    String constructorName = getUnaryConstructorName(unaryTree.getKind());
    IStrategoTerm subterm = unaryTree.getExpression().accept(this, factory);
    return factory.makeAppl(constructorName, subterm);
  }

  protected String getUnaryConstructorName(Tree.Kind kind) {
    switch (kind) {
      case UNARY_MINUS:
        return "UMin";
      case UNARY_PLUS:
        return "UPlus";
      case LOGICAL_COMPLEMENT:
        return "Not";
      case POSTFIX_INCREMENT:
        return "PostInc";
      case POSTFIX_DECREMENT:
        return "PostDec";
      default:
        throw new IllegalArgumentException("Unsupported unary constructor " + kind.name());
    }
  }

  @Override
  public IStrategoTerm visitBinary(BinaryTree binaryTree, SimpleTermFactory factory) {
    // Bitwise, shift and other operators without a mapping throw here before either operand is
    // visited. For example a <= b becomes LessThanEqual(<a>, <b>).
    String constructorName = getBinaryConstructorName(binaryTree);
    return factory.makeAppl(constructorName,
        binaryTree.getLeftOperand().accept(this, factory),
        binaryTree.getRightOperand().accept(this, factory));
  }

  protected String getBinaryConstructorName(BinaryTree binaryTree) {
    switch (binaryTree.getKind()) {
      case EQUAL_TO:
        return "Equals";
      case NOT_EQUAL_TO:
        return "Unequals";
      case DIVIDE:
        return "Divide";
      case MULTIPLY:
        return "Multiply";
      case REMAINDER:
        return "Remainder";
      // PLUS covers string concatenation too, so "a" + b is also a Plus term.
      case PLUS:
        return "Plus";
      case MINUS:
        return "Minus";
      case CONDITIONAL_AND:
        return "ConditionalAnd";
      case CONDITIONAL_OR:
        return "ConditionalOr";
      case GREATER_THAN:
        return "GreaterThan";
      case LESS_THAN:
        return "LessThan";
      case GREATER_THAN_EQUAL:
        return "GreaterThanEqual";
      case LESS_THAN_EQUAL:
        return "LessThanEqual";
      default:
        throw new IllegalArgumentException("Unknown binary tree kind: " + binaryTree.getKind());
    }
  }

  @Override
  public IStrategoTerm visitNewClass(NewClassTree newClassTree, SimpleTermFactory factory) {
    // The created class is handed to makeString directly instead of being visited, so it carries
    // no Identifier wrapper or type annotation. An anonymous class body, an outer instance and
    // explicit type arguments are not recorded.
    IStrategoTerm[] arguments = map(newClassTree.getArguments(),
        argument -> argument.accept(this, factory));
    return factory.makeAppl("NewClass",
        factory.makeString(newClassTree.getIdentifier()), factory.makeList(arguments));
  }

  @Override
  public IStrategoTerm visitConditionalExpression(
      ConditionalExpressionTree conditionalExpressionTree, SimpleTermFactory factory) {
    return factory.makeAppl("ConditionalExpression",
        conditionalExpressionTree.getCondition().accept(this, factory),
        conditionalExpressionTree.getTrueExpression().accept(this, factory),
        conditionalExpressionTree.getFalseExpression().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitLambdaExpression(LambdaExpressionTree lambdaExpressionTree,
      SimpleTermFactory factory) {
    // Parameters are VariableTrees, so each becomes a Variable term. The body may be an expression
    // or a block; either way it is visited into the second child.
    IStrategoTerm[] parameters = map(lambdaExpressionTree.getParameters(),
        parameter -> parameter.accept(this, factory));
    return factory.makeAppl("LambdaExpression",
        factory.makeList(parameters), lambdaExpressionTree.getBody().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitIdentifier(IdentifierTree identifierTree, SimpleTermFactory factory) {
    // The resolved symbol and type are only reachable through javac's internal JCIdent fields;
    // both are null until javac has attributed the tree, in which case the plain name and no type
    // are used.
    JCTree.JCIdent ident = (JCTree.JCIdent) identifierTree;
    Type type = ident.type;
    String qualifiedName;
    if (ident.sym != null) {
      qualifiedName = qualifiedName(ident);
    } else {
      qualifiedName = ident.name.toString();
    }
    IStrategoTerm term = factory.makeString(qualifiedName);
    // The result is a string term with annotations: the qualified name is the term itself, Name
    // holds the simple name, and Type is added only when javac has computed one. For a field count
    // of class p.C this gives "p.C.count" with Name "count".
    term = factory.addName(term, factory.makeString(ident.name));
    if (type != null) {
      term = factory.addType(term, typeToTerm(type, factory));
    }
    return factory.makeAppl("Identifier", term);
  }

  // Computes the qualified name of the symbol a `JCIdent` AST node refers to. Members of classes
  // are prefixed with the full class name, symbols owned by methods (locals and parameters) and
  // symbols in the unnamed package stay unqualified, anything else is prefixed with its owner.
  protected String qualifiedName(JCTree.JCIdent identifier) {
    Symbol symbol = identifier.sym;

    Symbol owner = symbol.owner;
    Name name = symbol.name;
    // Nested owners use their full name, so a field x in class p.Outer.Inner becomes
    // "p.Outer.Inner.x", while a parameter n owned by a method stays "n".
    if (owner instanceof Symbol.ClassSymbol) {
      return ((Symbol.ClassSymbol)owner).fullname.toString() + "." + name.toString();
    } else if (owner instanceof Symbol.MethodSymbol) {
      return name.toString();
    } else if (owner instanceof Symbol.PackageSymbol) {
      Symbol.PackageSymbol packageSymbol = (Symbol.PackageSymbol)owner;
      if (packageSymbol.toString().isEmpty()) {
        return name.toString();
      }
    }
    // Owners that are neither a class nor a method fall through to here, including named packages,
    // so class Bar in package p gives "p.Bar".
    return owner + "." + name;
  }

  @Override
  public IStrategoTerm visitLiteral(LiteralTree literalTree, SimpleTermFactory factory) {
    switch (literalTree.getKind()) {
      case BOOLEAN_LITERAL:
        Object value = literalTree.getValue();
        // Values are compared by identity with Boolean.TRUE and Boolean.FALSE, so any other
        // object, even an equal Boolean instance, reaches the throw.
        if (value == Boolean.TRUE) {
          return factory.makeAppl("True");
        } else if (value == Boolean.FALSE) {
          return factory.makeAppl("False");
        } else {
          throw new IllegalArgumentException(
              "Boolean literal with unexpected value " + value);
        }
      case INT_LITERAL:
        // The int case passes the literal tree itself to makeString, while the long, float and
        // double cases pass the value from getValue.
        return factory.makeAppl("IntLit", factory.makeString(literalTree));
      case LONG_LITERAL:
        return factory.makeAppl("LongLit", factory.makeString(literalTree.getValue()));
      case FLOAT_LITERAL:
        return factory.makeAppl("FloatLit", factory.makeString(literalTree.getValue()));
      case DOUBLE_LITERAL:
        return factory.makeAppl("DoubleLit", factory.makeString(literalTree.getValue()));
      case STRING_LITERAL:
        // getValue yields the string's contents without the surrounding quotes, so quotes are
        // added back: the literal "hi" becomes StringLit with text "hi" including both quote
        // characters.
        return factory.makeAppl("StringLit",
            factory.makeString("\"" + literalTree.getValue() + "\""));
      case NULL_LITERAL:
        return factory.makeAppl("NullLit");
      // Character literals have no case above and throw here, as does any other unlisted literal
      // kind.
      default:
        throw new IllegalArgumentException(
            "Literal with unexpected kind: " + literalTree.getKind().name());
    }
  }

  @Override
  public IStrategoTerm visitTypeCast(TypeCastTree node, SimpleTermFactory factory) {
    // The target type comes first and the operand second, so (int) d becomes
    // Cast(PrimitiveType("INT"), Identifier(...)).
    return factory.makeAppl("Cast",
        node.getType().accept(this, factory),
        node.getExpression().accept(this, factory));
  }

  @Override
  public IStrategoTerm visitAnnotation(AnnotationTree annotationTree,
      SimpleTermFactory factory) {
    Tree type = annotationTree.getAnnotationType();
    IStrategoTerm[] arguments = map(annotationTree.getArguments(),
        argument -> argument.accept(this, factory));
    // The annotation's type tree text becomes the constructor name, so @Override becomes
    // Override() and a qualified @a.B becomes a constructor named "a.B". The arguments become that
    // constructor's children in source order.
    return factory.makeAppl(type.toString(), arguments);
  }

  @Override
  public IStrategoTerm visitImport(ImportTree importTree, SimpleTermFactory factory) {
    // Static and non-static imports produce the same term, and the imported name becomes nested
    // MemberSelect terms, e.g. import java.util.List; gives
    // Import(Some(MemberSelect(MemberSelect(...,"util"),"List"))).
    IStrategoTerm qualifiedIdentifierOption = nullToOption(factory,
        importTree.getQualifiedIdentifier(),
        qualifiedIdentifier -> qualifiedIdentifier.accept(this, factory));
    return factory.makeAppl("Import", qualifiedIdentifierOption);
  }

  @Override
  public IStrategoTerm visitEmptyStatement(EmptyStatementTree emptyStatementTree,
      SimpleTermFactory factory) {
    return factory.makeAppl("EmptyStatement");
  }

  @Override
  public IStrategoTerm visitForLoop(ForLoopTree forLoopTree, SimpleTermFactory factory) {
    // Initializers and updates are lists, so several declarations or expressions are kept in
    // order. An empty header gives for (;;) {} as ForLoop([], None, [], Block([])).
    IStrategoTerm[] initializers = map(forLoopTree.getInitializer(),
            initializer -> initializer.accept(this, factory));
    IStrategoTerm condition = nullToOption(factory, forLoopTree.getCondition(),
            c -> c.accept(this, factory));
    IStrategoTerm[] updates = map(forLoopTree.getUpdate(), update -> update.accept(this, factory));
    IStrategoTerm statement = forLoopTree.getStatement().accept(this, factory);
    return factory.makeAppl("ForLoop", factory.makeList(initializers), condition,
            factory.makeList(updates), statement);
  }

  @Override
  public IStrategoTerm visitLabeledStatement(LabeledStatementTree labeledStatementTree,
      SimpleTermFactory factory) {
    // The label is kept as a plain string, the same form Break and Continue use, so rules can
    // match a jump to its labeled statement by text.
    IStrategoString label = factory.makeString(labeledStatementTree.getLabel());
    IStrategoTerm statement = labeledStatementTree.getStatement().accept(this, factory);
    return factory.makeAppl("LabeledStatement", label, statement);
  }

  @Override
  public IStrategoTerm visitCase(CaseTree caseTree, SimpleTermFactory factory) {
    // A default label has no expression, giving None; case 1: becomes Case(Some(IntLit(...)),
    // [...]).
    IStrategoTerm expression = nullToOption(factory, caseTree.getExpression(),
        e -> e.accept(this, factory));
    IStrategoTerm[] statements = map(caseTree.getStatements(),
            statement -> statement.accept(this, factory));
    return factory.makeAppl("Case", expression, factory.makeList(statements));
  }

  @Override
  public IStrategoTerm visitSynchronized(SynchronizedTree node, SimpleTermFactory factory) {
    IStrategoTerm expression = node.getExpression().accept(this, factory);
    IStrategoTerm block = node.getBlock().accept(this, factory);
    return factory.makeAppl("Synchronized", expression, block);
  }

  @Override
  public IStrategoTerm visitTry(TryTree node, SimpleTermFactory factory) {
    // Resources of a try-with-resources statement are not recorded. A missing finally block gives
    // None, while an empty catch list gives [].
    IStrategoTerm block = node.getBlock().accept(this, factory);
    IStrategoTerm[] catches = map(node.getCatches(), c -> c.accept(this, factory));
    IStrategoTerm finallyBlock = nullToOption(factory, node.getFinallyBlock(),
        f -> f.accept(this, factory));
    return factory.makeAppl("Try", block, factory.makeList(catches), finallyBlock);
  }

  @Override
  public IStrategoTerm visitCatch(CatchTree node, SimpleTermFactory factory) {
    // The parameter is a VariableTree, so it becomes a Variable term; a multi-catch parameter type
    // becomes a UnionType term.
    IStrategoTerm parameter = node.getParameter().accept(this, factory);
    IStrategoTerm block = node.getBlock().accept(this, factory);
    return factory.makeAppl("Catch", parameter, block);
  }

  @Override
  public IStrategoTerm visitBreak(BreakTree breakTree, SimpleTermFactory factory) {
    // The label is a Name and is turned into a string directly instead of being visited: break;
    // gives Break(None) and break outer; gives Break(Some("outer")).
    IStrategoTerm label = nullToOption(factory, breakTree.getLabel(), factory::makeString);
    return factory.makeAppl("Break", label);
  }

  @Override
  public IStrategoTerm visitContinue(ContinueTree continueTree, SimpleTermFactory factory) {
    IStrategoTerm label = nullToOption(factory, continueTree.getLabel(), factory::makeString);
    return factory.makeAppl("Continue", label);
  }

  @Override
  public IStrategoTerm visitThrow(ThrowTree throwTree, SimpleTermFactory factory) {
    IStrategoTerm expression = throwTree.getExpression().accept(this, factory);
    return factory.makeAppl("Throw", expression);
  }

  @Override
  public IStrategoTerm visitNewArray(NewArrayTree newArrayTree, SimpleTermFactory factory) {
    // The element type is None for a bare initializer such as int[] a = {1, 2}, which gives
    // NewArray(None, [], Some([IntLit(...), IntLit(...)])).
    IStrategoTerm type = nullToOption(factory, newArrayTree.getType(),
            t -> t.accept(this, factory));
    IStrategoTerm[] dimensions = map(newArrayTree.getDimensions(),
            dimension -> dimension.accept(this, factory));
    // Only a null initializer list gives None, so new int[3] gives None here while new int[]{}
    // gives Some([]); the two forms stay distinguishable.
    IStrategoTerm initializers = nullToOption(factory, newArrayTree.getInitializers(),
            i -> factory.makeList(map(i, initializer -> initializer.accept(this, factory))));
    return factory.makeAppl("NewArray", type, factory.makeList(dimensions), initializers);
  }

  @Override
  public IStrategoTerm visitInstanceOf(InstanceOfTree instanceOfTree, SimpleTermFactory factory) {
    IStrategoTerm expression = instanceOfTree.getExpression().accept(this,factory);
    IStrategoTerm type = instanceOfTree.getType().accept(this,factory);
    return factory.makeAppl("InstanceOf", expression, type);
  }

  @Override
  public IStrategoTerm visitArrayAccess(ArrayAccessTree arrayAccessTree, SimpleTermFactory factory) {
    IStrategoTerm expression = arrayAccessTree.getExpression().accept(this,factory);
    IStrategoTerm index = arrayAccessTree.getIndex().accept(this,factory);
    return factory.makeAppl("ArrayAccess", expression, index);
  }

  @Override
  public IStrategoTerm visitArrayType(ArrayTypeTree arrayTypeTree, SimpleTermFactory factory) {
    // Each dimension adds one wrapper, so int[][] becomes
    // ArrayType(ArrayType(PrimitiveType("INT"))); annotations on the dimensions are not recorded.
    IStrategoTerm type = arrayTypeTree.getType().accept(this,factory);
    return factory.makeAppl("ArrayType", type);
  }

  @Override
  public IStrategoTerm visitUnionType(UnionTypeTree unionTypeTree, SimpleTermFactory factory) {
    IStrategoTerm[] alternatives = map(unionTypeTree.getTypeAlternatives(),
            alternative -> alternative.accept(this,factory));
    return factory.makeAppl("UnionType", factory.makeList(alternatives));
  }

  @Override
  public IStrategoTerm visitIntersectionType(IntersectionTypeTree intersectionTypeTree,
                                             SimpleTermFactory factory) {
    // Each bound is visited in order, so a cast to (A & B) gets both types as terms in the list.
    IStrategoTerm[] bounds = map(intersectionTypeTree.getBounds(),
            bound -> bound.accept(this,factory));
    return factory.makeAppl("IntersectionType", factory.makeList(bounds));
  }

  @Override
  public IStrategoTerm visitTypeParameter(TypeParameterTree typeParameterTree,
                                          SimpleTermFactory factory) {
    // The name is stored as a string and the bounds as visited types; a parameter T with no bound
    // gives TypeParameter("T", []).
    IStrategoTerm[] bounds = map(typeParameterTree.getBounds(), bound -> bound.accept(this,factory));
    return factory.makeAppl("TypeParameter", factory.makeString(typeParameterTree.getName()),
            factory.makeList(bounds));
  }

  @Override
  public IStrategoTerm visitWildcard(WildcardTree wildcardTree, SimpleTermFactory factory) {
    // A bare ? gives Wildcard(None). Both ? extends T and ? super T give Wildcard(Some(<T>)), so
    // the bound direction is not in the term.
    IStrategoTerm bound = nullToOption(factory, wildcardTree.getBound(),
            b -> b.accept(this, factory));
    return factory.makeAppl("Wildcard", bound);
  }

  @Override
  public IStrategoTerm visitAnnotatedType(AnnotatedTypeTree annotatedTypeTree,
                                          SimpleTermFactory factory) {
    IStrategoTerm[] annotations = map(annotatedTypeTree.getAnnotations(),
            annotation -> annotation.accept(this, factory));
    // The annotations and the underlying type become separate children, so @A String gives
    // AnnotatedType([A()], <String term>).
    IStrategoTerm underlyingType = annotatedTypeTree.getUnderlyingType().accept(this, factory);
    return factory.makeAppl("AnnotatedType", factory.makeList(annotations), underlyingType);
  }

  /*
   * END: Visit methods.
   */

  /**
   * Converts a {@link Type} to a Stratego term {@code IStrategoTerm}.
   */
  protected IStrategoTerm typeToTerm(Type type, SimpleTermFactory factory) {
    // This converts javac's semantic Type attached to an identifier, not a type tree, so the
    // result reflects what javac resolved. A new visitor is created per call and keeps no state
    // between calls.
    return type.accept(new TypeBuilder(), factory);
  }

  /**
   * The type visitor that converts a {@link Type} into a Stratego term.
   */
  private class TypeBuilder extends Types.DefaultTypeVisitor<IStrategoTerm, SimpleTermFactory> {

    /**
     * DefaultTypeVisitor sends each Type subclass to its own visit method and falls back to
     * visitType for any subclass not overridden below.
     */
    @Override
    public IStrategoTerm visitPackageType(Type.PackageType packageType, SimpleTermFactory factory) {
      return factory.makeAppl("PackageType", factory.makeString(packageType));
    }

    @Override
    public IStrategoTerm visitClassType(Type.ClassType classType, SimpleTermFactory factory) {
      // Type arguments are converted recursively, so List<String> becomes ClassType(<List symbol>,
      // [ClassType(<String symbol>, [])]); a raw List has an empty argument list.
      IStrategoTerm[] typeArguments = map(classType.getTypeArguments(),
              typeArgument -> typeArgument.accept(this, factory));
      return factory.makeAppl("ClassType",
              factory.makeString(classType.tsym),
              factory.makeList(typeArguments));
    }

    @Override
    public IStrategoTerm visitMethodType(Type.MethodType methodType, SimpleTermFactory factory) {
      // A method type becomes a single string term instead of separate parameter and return types.
      return factory.makeAppl("MethodType", factory.makeString(methodType));
    }

    @Override
    public IStrategoTerm visitType(Type type, SimpleTermFactory factory) {
      // Assume that any type we cannot handle is primitive
      return factory.makeAppl("PrimitiveType", factory.makeString(type));
    }

  }

  /**
   * Applies a mapping function to a collection and returns an array of the results.
   *
   * @param xs the collection to map over
   * @param f the mapping function
   * @return the array of results
   */
  protected static <T> IStrategoTerm[] map(Collection<T> xs,
      Function<T, IStrategoTerm> f) {
    // The stream keeps the collection's iteration order, and an empty collection gives an empty
    // array, which makeList turns into an empty list term.
    return xs.stream().map(f).toArray(IStrategoTerm[]::new);
  }

  /**
   * Creates an option.
   *
   * If {@code tree} is {@code null}, then {@code None()} is returned.
   * If {@code tree} is {@code non-null}, then {@code Some(f.apply(tree))} is returned.
   *
   * @param tree the object to convert to a term
   * @param f    the mapping function
   * @return the option of {@code tree} converted to a term with {@code f}
   */
  protected static <T> IStrategoTerm nullToOption(SimpleTermFactory factory, T tree,
      Function<T, IStrategoTerm> f) {
    // Only null counts as absent; f is never applied to a null value, and any non-null value, even
    // an empty collection, is wrapped in Some.
    if (tree == null) {
      return factory.makeAppl("None");
    } else {
      return factory.makeAppl("Some", f.apply(tree));
    }
  }

}
