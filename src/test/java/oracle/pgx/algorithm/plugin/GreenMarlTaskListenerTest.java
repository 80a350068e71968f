/*
 * Runs javac in-process with the plug-in through the Javac helper, writing into a temporary
 * directory, and checks the reported errors as "row:column message" text, the generated Java files
 * and the Green-Marl term of each. The cases cover the PageRank example, Analyze messages and
 * their positions, translation and Green-Marl failures placed in the Java source, units holding
 * other types, plain classes, and a second compilation reusing the listener.
 */
package oracle.pgx.algorithm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.tools.JavaFileObject;

import oracle.pgx.algorithm.files.LocalFileObject;
import oracle.pgx.algorithm.files.StringFileObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in's jobs, each compiled in-process as a javac user compiles. */
class GreenMarlTaskListenerTest {
  @TempDir
  Path out;

  private static final String IMPORTS = "import oracle.pgx.algorithm.*;\n"
      + "import oracle.pgx.algorithm.annotations.*;\n";

  private static JavaFileObject algorithm(String className, String body) {
    return new StringFileObject(className,
        IMPORTS + "@GraphAlgorithm\npublic class " + className + " {\n" + body + "}\n");
  }

  @Test
  void exampleGivesItsGreenMarlTermInTheJavaPackage() throws Exception {
    Javac javac = new Javac(out, "generated.pagerank", new LocalFileObject(
        Path.of("examples/PageRank.java").toUri(), JavaFileObject.Kind.SOURCE));
    assertEquals(List.of(), javac.errors);
    assertEquals(List.of("generated/pagerank/PageRank.java"), javac.generatedFiles());
    // Only the start of the term is compared; it shows Scalar.create() giving None(), the @Out
    // rank moving to the out-argument list, and 1 / n kept as Divide(IntLit("1"), Var("n")).
    assertTrue(javac.greenMarl("generated/pagerank/PageRank.java").startsWith(
        "Program([Procedure(\"pagerank\",[Arg(\"g\",Graph()),Arg(\"tol\",Double()),"
        + "Arg(\"damp\",Double()),Arg(\"maxIterCount\",Int())],"
        + "[Arg(\"rank\",NodeProperty(Double()))],None(),Block([VarDecl(Double(),\"diff\",None()),"
        + "VarDecl(Int(),\"cnt\",Some(IntLit(\"0\"))),"
        + "VarDecl(Double(),\"n\",Some(NumNodes(Var(\"g\")))),"
        + "AssignAll(\"rank\",Divide(IntLit(\"1\"),Var(\"n\"))),"
        + "DoWhile(Block([Assign(Var(\"diff\"),DoubleLit(\"0.0\")),"
        + "Foreach(\"t\",Nodes(Var(\"g\")),Block([VarDecl(Double(),\"sum\",Some(DoubleLit(\"0.0\"))),"
        + "Foreach(\"w\",InNbrs(Var(\"t\")),Block([ReduceAdd(Var(\"sum\"),"
        + "Divide(PropAccess(Var(\"w\"),\"rank\"),OutDegree(Var(\"w\"))))])),"));
  }

  @Test
  void analyzeErrorsComeOutAtTheirPositions() throws Exception {
    Javac javac = new Javac(out, "generated", algorithm("Unsupported", ""
        + "  public void run(PgxGraph g) {\n"
        + "    try {\n"
        + "      g.getNumVertices();\n"
        + "    } catch (RuntimeException e) {\n"
        + "    }\n"
        + "    Object name = \"x\";\n"
        + "    for (int i = 0; i < 3; i++) {\n"
        + "    }\n"
        + "    helper();\n"
        + "  }\n"
        + "  void helper() {\n"
        + "  }\n"));
    // Positions are 1-based: "x" starts at column 19 of row 10, and the helper() call is placed at
    // its opening parenthesis, column 11 of row 13. The catch clause and the allowed
    // g.getNumVertices() call add no message.
    assertEquals(List.of(
        "6:5 Try is not supported in a graph algorithm",
        "10:19 StringLit is not supported in a graph algorithm",
        "11:5 ForLoop is not supported in a graph algorithm",
        "13:11 The method Unsupported.helper is not supported in a graph algorithm"), javac.errors);
    // Any Analyze message leaves nothing generated.
    assertEquals(List.of(), javac.generatedFiles());
  }

  @Test
  void analyzeSkipsConstructorsButReportsFieldsAndNestedClasses() throws Exception {
    Javac javac = new Javac(out, "generated", algorithm("Members", ""
        + "  int count;\n"
        + "  Members() {\n"
        + "    this(\"ignored\");\n"
        + "  }\n"
        + "  Members(Object ignored) {\n"
        + "  }\n"
        + "  static class Nested {\n"
        + "  }\n"));
    // The field is placed at its name, column 7, and the nested class at its class keyword, column
    // 10; the string literal in the constructor at row 7 goes unreported, because constructors are
    // skipped.
    assertEquals(List.of(
        "5:7 Fields are not supported in a graph algorithm",
        "11:10 Nested classes are not supported in a graph algorithm"), javac.errors);
  }

  @Test
  void untranslatableTermIsReportedAtItsTree() throws Exception {
    Javac javac = new Javac(out, "generated", algorithm("Named", ""
        + "  public void run(PgxGraph g, String name) {\n"
        + "  }\n"));
    // Analyze passes, since a String parameter holds none of its listed constructs, but no
    // Green-Marl type exists for String; the error lands at the parameter name, column 38.
    assertEquals(List.of("5:38 Unable to transform: String name"), javac.errors);
    assertEquals(List.of(), javac.generatedFiles());
  }

  @Test
  void greenMarlErrorComesOutAtTheJavaCall() throws Exception {
    Javac javac = new Javac(out, "generated", algorithm("Racy", ""
        + "  public void run(PgxGraph g) {\n"
        + "    Scalar<Integer> s = Scalar.create(0);\n"
        + "    g.getVertices().forEach(v -> s.set(1));\n"
        + "  }\n"));
    // Column 39 is the opening parenthesis of s.set(1), the Java call that the Assign term takes
    // as origin.
    assertEquals(List.of("7:39 Scalar s is written inside a parallel Foreach without a "
        + "reduction, such as reduceAdd"), javac.errors);
    assertEquals(List.of(), javac.generatedFiles());
  }

  @Test
  void unitWithOtherTypesBeforeAndAfterTheAlgorithmIsProcessedOnce() throws Exception {
    // The interface before the class and Helper after it use arrays, an endless for loop and a
    // wildcard type, and none of these is reported, because only the GraphAlgorithm class is
    // analyzed and translated.
    Javac javac = new Javac(out, "generated", new StringFileObject("Mixed", IMPORTS
        + "interface Shape {\n  int area();\n}\n"
        + "@GraphAlgorithm\npublic class Mixed {\n  public long run(PgxGraph g) {\n"
        + "    return g.getNumVertices();\n  }\n}\n"
        + "abstract class Helper {\n"
        + "  abstract void help(java.util.List<?> items);\n"
        + "  void spin() {\n"
        + "    int[] given = {1, 2};\n"
        + "    for (;;) {\n"
        + "      given = new int[3];\n"
        + "    }\n"
        + "  }\n"
        + "}\n"));
    assertEquals(List.of(), javac.errors);
    assertEquals(List.of("generated/Mixed.java"), javac.generatedFiles());
  }

  @Test
  void classWithoutGraphAlgorithmIsLeftAlone() throws Exception {
    Javac javac = new Javac(out, "generated", new StringFileObject("Plain",
        "public class Plain {\n  String name = \"x\";\n  void run() { helper(); }\n"
        + "  void helper() {}\n}\n"));
    // Without @GraphAlgorithm, the string field and the helper() call raise nothing, and nothing
    // is generated.
    assertTrue(javac.success);
    assertEquals(List.of(), javac.generatedFiles());
  }

  @Test
  void laterCompilationReusesTheListenerWithItsOwnOptions() throws Exception {
    String body = "  public void run(PgxGraph g) {\n  }\n";
    Javac first = new Javac(out.resolve("first"), "first", algorithm("Empty", body));
    // A null package gives a file at the output root, showing that the second compilation used its
    // own options rather than the first's.
    Javac second = new Javac(out.resolve("second"), null, algorithm("Other", body));
    assertEquals(List.of("first/Empty.java"), first.generatedFiles());
    assertEquals(List.of("Other.java"), second.generatedFiles());
    // An empty void method gives a Procedure with no out arguments, a None() return and an empty
    // Block.
    assertEquals("Program([Procedure(\"run\",[Arg(\"g\",Graph())],[],None(),Block([]))])",
        second.greenMarl("Other.java"));
  }
}
