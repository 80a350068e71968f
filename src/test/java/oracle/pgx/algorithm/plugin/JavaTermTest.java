/*
 * Builds the Java term of a source with OriginTermBuilder, from a throwaway annotation processor
 * whose listener runs after javac's analysis. It then checks fragments of that term,
 * OriginTermBuilder's row and column helpers, the exact output of JavaToGm and the origins on it,
 * and the Java tree carried by a translation failure. It also checks how GreenMarlTaskListener
 * spreads origins to terms that lack one.
 */
package oracle.pgx.algorithm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TaskEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

import oracle.pgx.algorithm.files.StringFileObject;
import oracle.pgx.algorithm.javagm.JavaToGm;
import oracle.pgx.algorithm.spoofax.JavaTreeAttachment;
import oracle.pgx.algorithm.spoofax.SimpleTermFactory;
import oracle.pgx.algorithm.util.PostAnalyzeTaskListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spoofax.interpreter.core.InterpreterErrorExit;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.terms.attachments.OriginAttachment;

/** The Java term that OriginTermBuilder makes, what java-to-gm makes of it, and origins. */
class JavaTermTest {
  private final SimpleTermFactory factory = new SimpleTermFactory();

  @TempDir
  Path out;

  /** The Java term of a source, built after javac's analysis as the listener builds it. */
  private IStrategoTerm javaTerm(String className, String source) throws IOException {
    // A one-element array lets the anonymous listener store the term, because an inner class can
    // only read effectively final locals.
    IStrategoTerm[] term = new IStrategoTerm[1];
    AbstractProcessor capture = new AbstractProcessor() {
      @Override
      public synchronized void init(ProcessingEnvironment env) {
        super.init(env);
        JavacTask.instance(env).addTaskListener(new PostAnalyzeTaskListener() {
          @Override
          public void run(TaskEvent event) {
            try {
              // The listener's run cannot throw IOException, so it is rethrown unchecked.
              term[0] = new OriginTermBuilder(env, event.getCompilationUnit())
                  .scan(event.getCompilationUnit(), new SimpleTermFactory());
            } catch (IOException e) {
              throw new UncheckedIOException(e);
            }
          }
        });
      }

      @Override
      public Set<String> getSupportedAnnotationTypes() {
        // Supporting "*" is what gets javac to initialize the processor, which is its only job;
        // process claims nothing.
        return Set.of("*");
      }

      @Override
      public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
      }

      @Override
      public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        return false;
      }
    };
    Javac javac =
        new Javac(out, List.of(), List.of(capture), new StringFileObject(className, source));
    assertEquals(List.of(), javac.errors);
    return term[0];
  }

  @Test
  void javaTermShapes() throws Exception {
    // Shapes uses a field, an @Out parameter, a single-statement if, a try and a switch, so the
    // term shapes of all of these appear.
    String term = javaTerm("Shapes", "import oracle.pgx.algorithm.annotations.Out;\n"
        + "class Shapes {\n"
        + "  static int count;\n"
        + "  static int run(@Out int x) {\n"
        + "    int y;\n"
        + "    if (x > count) return x;\n"
        + "    try { y = 1; } catch (RuntimeException e) { y = 2; }\n"
        + "    switch (x) { default: y = 3; }\n"
        + "    return y;\n"
        + "  }\n"
        + "}\n").toString();
    // A type tree spells the primitive kind, INT, while its Type annotation carries javac's type,
    // int.
    String intType = "PrimitiveType(\"INT\"){Type(PrimitiveType(\"int\"))}";
    // Only fragments are matched: the implicit constructor as a <init> Method with no return type,
    // the @Out parameter with its Modifiers annotation, the field read as an Identifier whose
    // string is the qualified symbol and whose Name is the simple one, and the method's MethodType
    // and static modifier.
    for (String part : List.of(
        "Method(None(),\"<init>\",[]",
        "Method(Some(" + intType + "),\"run\",[Variable(Some(" + intType + "),\"x\",None())"
            + "{Type(PrimitiveType(\"int\")),Modifiers([Out(){Type(ClassType("
            + "\"oracle.pgx.algorithm.annotations.Out\",[]))}])}]",
        "Variable(Some(" + intType + "),\"y\",None()){Type(PrimitiveType(\"int\")),Modifiers([])}",
        "Identifier(\"Shapes.count\"{Type(PrimitiveType(\"int\")),Name(\"count\")})"
            + "{Symbol(\"Shapes.count\"),Type(PrimitiveType(\"int\"))}",
        ",None()),Try(",
        ")]))],None()),Switch(",
        "[Case(None(),[",
        "{Type(MethodType(\"(int)int\")),Modifiers([\"static\"])}")) {
      assertTrue(term.contains(part), part);
    }
  }

  @Test
  void rowsAndColumnsCountLinesByTheirNewline() {
    String text = "ab\r\ncd";
    // In "ab\r\ncd", offset 2 is the \r, still on row 0 at column 2; a row starts after its \n, so
    // offset 5, the d, is row 1, column 1. A negative offset gives row 0, column 0.
    assertEquals(0, OriginTermBuilder.getRow(text, 2));
    assertEquals(2, OriginTermBuilder.getColumn(text, 2));
    assertEquals(1, OriginTermBuilder.getRow(text, 5));
    assertEquals(1, OriginTermBuilder.getColumn(text, 5));
    assertEquals(0, OriginTermBuilder.getRow(text, -1));
    assertEquals(0, OriginTermBuilder.getColumn(text, -1));
  }

  @Test
  void javaToGmMapsCallsAndOutArgumentsWithOrigins() throws Exception {
    // Degrees mixes in and out parameters and uses nested forEach, while, if-else, +=, --, unary
    // minus and plus, and a ternary, so each of them maps to its Green-Marl form.
    IStrategoTerm java = javaTerm("Degrees", "import oracle.pgx.algorithm.*;\n"
        + "import oracle.pgx.algorithm.annotations.*;\n"
        + "@GraphAlgorithm\n"
        + "public class Degrees {\n"
        + "  public long run(PgxGraph g, @Out VertexProperty<Long> out, boolean strict,\n"
        + "      @Out VertexProperty<Boolean> seen) {\n"
        + "    long total = 0;\n"
        + "    g.getVertices().forEach(v -> {\n"
        + "      out.set(v, v.getOutDegree());\n"
        + "      seen.set(v, !strict || v.getInDegree() > 0);\n"
        + "      v.getOutNeighbors().forEach(w -> seen.set(w, true));\n"
        + "    });\n"
        + "    while (total < 10 && !strict) {\n"
        + "      total += 2;\n"
        + "    }\n"
        + "    if (strict) total--; else total = -total;\n"
        + "    return strict ? total : +total;\n"
        + "  }\n"
        + "}\n");
    // The Java term goes straight to the strategy, with no Stratego interpreter in between.
    IStrategoTerm gm = new JavaToGm().invoke(java);
    // The whole term is compared: out and seen move to the out list in their order, and the
    // unsupported constructs are absent because Degrees uses none.
    assertEquals("Program([Procedure(\"run\",[Arg(\"g\",Graph()),Arg(\"strict\",Bool())],"
        + "[Arg(\"out\",NodeProperty(Long())),Arg(\"seen\",NodeProperty(Bool()))],Some(Long()),"
        + "Block([VarDecl(Long(),\"total\",Some(IntLit(\"0\"))),Foreach(\"v\",Nodes(Var(\"g\")),"
        + "Block([Assign(PropAccess(Var(\"v\"),\"out\"),OutDegree(Var(\"v\"))),"
        + "Assign(PropAccess(Var(\"v\"),\"seen\"),Or(Not(Var(\"strict\")),"
        + "GreaterThan(InDegree(Var(\"v\")),IntLit(\"0\")))),Foreach(\"w\",OutNbrs(Var(\"v\")),"
        + "Block([Assign(PropAccess(Var(\"w\"),\"seen\"),True())]))])),"
        + "While(And(LessThan(Var(\"total\"),IntLit(\"10\")),Not(Var(\"strict\"))),"
        + "Block([ReduceAdd(Var(\"total\"),IntLit(\"2\"))])),If(Var(\"strict\"),"
        + "PostDec(Var(\"total\")),Some(Assign(Var(\"total\"),Neg(Var(\"total\"))))),"
        + "Return(Some(Ternary(Var(\"strict\"),Var(\"total\"),Var(\"total\"))))]))])",
        gm.toString());
    assertOriginsLeadToJava(gm);
  }

  /** Every Green-Marl term has an origin, and the terms that make a Program lead to Java trees. */
  private static void assertOriginsLeadToJava(IStrategoTerm gm) {
    // Every term, whether an application, a list or a string, must have an origin that carries a
    // javac tree, so each Green-Marl construct can be placed in the Java source.
    IStrategoTerm origin = OriginAttachment.getOrigin(gm);
    assertNotNull(origin, gm::toString);
    assertNotNull(JavaTreeAttachment.getTree(origin), gm::toString);
    for (IStrategoTerm child : gm.getAllSubterms()) {
      assertOriginsLeadToJava(child);
    }
  }

  @Test
  void javaToGmFailsOnTheJavaTermItCannotTranslate() throws Exception {
    // The second Scalar takes its value from another Scalar rather than from Scalar.create, which
    // variable cannot translate.
    IStrategoTerm java = javaTerm("Copy", "import oracle.pgx.algorithm.*;\n"
        + "import oracle.pgx.algorithm.annotations.*;\n"
        + "@GraphAlgorithm\n"
        + "public class Copy {\n"
        + "  public void run() {\n"
        + "    Scalar<Integer> given = Scalar.create(1);\n"
        + "    Scalar<Integer> copy = given;\n"
        + "  }\n"
        + "}\n");
    InterpreterErrorExit exit =
        assertThrows(InterpreterErrorExit.class, () -> new JavaToGm().invoke(java));
    // The failure carries the Variable term, so its tree is the declaration of copy rather than
    // the expression given.
    VariableTree copy = (VariableTree) JavaTreeAttachment.getTree(exit.getTerm());
    assertEquals("copy", copy.getName().toString());
  }

  @Test
  void closestAncestorOriginSpreadsDownToTermsWithoutOne() {
    // Builds the tree Root(A(B(C), D(E))), with origins only on A, which is x, and on D, which is
    // y.
    IStrategoTerm x = factory.makeString("x");
    IStrategoTerm y = factory.makeString("y");
    IStrategoTerm c = factory.makeAppl("C");
    IStrategoTerm b = factory.makeAppl("B", c);
    IStrategoTerm e = factory.makeAppl("E");
    IStrategoTerm d = factory.makeAppl("D", e);
    IStrategoTerm a = factory.makeAppl("A", b, d);
    IStrategoTerm root = factory.makeAppl("Root", a);
    OriginAttachment.setOrigin(a, x);
    OriginAttachment.setOrigin(d, y);
    new GreenMarlTaskListener(null, null, factory).setClosestAncestorOrigin(root);
    // Root has no ancestor with an origin, so it stays without one; B and C inherit x from A,
    // while E takes y from D, its closest origin, not A's.
    assertNull(OriginAttachment.getOrigin(root));
    assertSame(x, OriginAttachment.getOrigin(a));
    assertSame(x, OriginAttachment.getOrigin(b));
    assertSame(x, OriginAttachment.getOrigin(c));
    assertSame(y, OriginAttachment.getOrigin(d));
    assertSame(y, OriginAttachment.getOrigin(e));
  }
}
