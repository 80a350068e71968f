/*
 * A javac task listener that turns a compilation unit holding a class annotated GraphAlgorithm
 * into generated Java source. The unit is converted to a Stratego term and checked by
 * AlgorithmAnalysis. The term is then rewritten into a Green-Marl term, and every subterm gets the
 * origin of its closest ancestor. The Green-Marl compiler analyzes that term and compiles it to
 * Java, which is written through the Filer. At each stage, problems are reported as javac
 * diagnostics located via origin and Java-tree attachments, and processing stops at the first
 * stage that reports errors.
 */
package oracle.pgx.algorithm.plugin;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TaskEvent;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;
import com.sun.tools.javac.processing.JavacProcessingEnvironment;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.util.Name;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Objects;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import oracle.gm.SpoofaxJavaGreenMarlCompiler;
import oracle.gm.analysis.GreenMarlAnalysisResult;
import oracle.gm.analysis.GreenMarlMessage;
import oracle.gm.api.CodeCompilationResult;
import oracle.gm.api.CompilerOptions;
import oracle.gm.api.NamespaceInfo;
import oracle.pgx.algorithm.analysis.AlgorithmAnalysis;
import oracle.pgx.algorithm.message.Message;
import oracle.pgx.algorithm.spoofax.GreenMarlJavacModule;
import oracle.pgx.algorithm.spoofax.JavaTreeAttachment;
import oracle.pgx.algorithm.spoofax.SimpleTermFactory;
import oracle.pgx.algorithm.spoofax.SpoofaxUtils;
import oracle.pgx.algorithm.util.PostAnalyzeTaskListener;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.metaborg.core.MetaborgException;
import org.metaborg.core.context.IContext;
import org.metaborg.core.language.ILanguageImpl;
import org.metaborg.core.messages.MessageSeverity;
import org.metaborg.spoofax.core.Spoofax;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spoofax.interpreter.core.InterpreterErrorExit;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.terms.attachments.OriginAttachment;
import org.strategoxt.HybridInterpreter;

public class GreenMarlTaskListener extends PostAnalyzeTaskListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(GreenMarlTaskListener.class);
    private static final String JAVAGM_LANGUAGE_DIR = "res:algorithm.javagm";
    private static final String JAVAGM_TRANSFORM_STRATEGY = "java-to-gm";
    private static final String UNEXPECTED_ERROR = "An unexpected code generation error occurred.";

    /**
     * The term factory handed to the term builder when the Java tree is scanned.
     */
    protected final SimpleTermFactory factory;
    /**
     * Not final, because the setter may replace it. It supplies Trees, the Filer and the term
     * builder's environment on each run.
     */
    protected JavacProcessingEnvironment processingEnvironment;
    /**
     * Supplies the optional target package and the options passed to the Green-Marl compiler.
     */
    protected CompilerOptions compilerOptions;
    protected final SpoofaxJavaGreenMarlCompiler gmCompiler;
    protected final Spoofax spoofax;
    protected final SpoofaxUtils spoofaxUtils;
    protected final ILanguageImpl javaGmLanguageImpl;
    protected final HybridInterpreter interpreter;
    protected final AlgorithmAnalysis algorithmAnalysis;

    /**
     * All Spoofax setup happens here. Any failure is logged and rethrown unchecked, so
     * construction either succeeds fully or throws.
     */
    public GreenMarlTaskListener(JavacProcessingEnvironment processingEnvironment,
            CompilerOptions compilerOptions, SimpleTermFactory factory) {
        this.processingEnvironment = processingEnvironment;
        this.compilerOptions = compilerOptions;
        this.factory = factory;
        this.gmCompiler = new SpoofaxJavaGreenMarlCompiler();
        try {
            this.spoofax = new Spoofax(new GreenMarlJavacModule());
            this.spoofaxUtils = new SpoofaxUtils(spoofax);
            // Loads the Java-to-Green-Marl language from a resource location. The interpreters
            // used for analysis and transformation come from this language.
            this.javaGmLanguageImpl = this.spoofaxUtils.loadLanguage(JAVAGM_LANGUAGE_DIR);
            this.interpreter = this.spoofaxUtils.getInterpreter(javaGmLanguageImpl);
            this.algorithmAnalysis = new AlgorithmAnalysis(spoofax.strategoCommon);
        } catch (Exception e) {
            LOGGER.error("An unexpected error occurred.", e);
            throw new RuntimeException(e);
        }
    }

    public void setProcessingEnvironment(JavacProcessingEnvironment processingEnvironment) {
        this.processingEnvironment = processingEnvironment;
    }

    public void setOptions(CompilerOptions compilerOptions) {
        this.compilerOptions = compilerOptions;
    }

    @Override
    public void run(TaskEvent event) {
        // Obtained on every event from the current environment, so a replacement set through
        // setProcessingEnvironment takes effect on the next run.
        Trees trees = Trees.instance(processingEnvironment);
        CompilationUnitTree compilationUnit = event.getCompilationUnit();
        JavaFileObject sourceFile = event.getSourceFile();

        try {
            // Units with no GraphAlgorithm class are skipped without any diagnostic.
            if (!isJedi(compilationUnit)) {
                return;
            }
            // javac ends its analysis one top-level type at a time: the unit is processed once, at
            // the end of its last GraphAlgorithm class, when all of them are attributed.
            Tree lastJedi = Iterables.getLast(Iterables.filter(compilationUnit.getTypeDecls(),
                    typeDecl -> typeDecl.getKind() == Tree.Kind.CLASS && isJedi((ClassTree) typeDecl)));
            // Identity comparison: the event's type element must resolve to exactly the last
            // annotated class declaration.
            if (trees.getTree(event.getTypeElement()) != lastJedi) {
                return;
            }

            // extract class name
            String className = className(compilationUnit);
            LOGGER.info("Compiling class with name " + className);

            // transform java compilation unit to java term
            IStrategoTerm javaTerm = javaTreeToJavaTerm(compilationUnit);
            LOGGER.debug("Java AST as ATerm: " + spoofaxUtils.prettyPrint(javaTerm));

            // execute strategy in interpreter which analyzes the java term
            HybridInterpreter interpreter = spoofaxUtils.getInterpreter(javaGmLanguageImpl);
            Iterable<Message> messages = algorithmAnalysis.analyzeJavaTerm(interpreter, javaTerm);
            // Every analysis message is reported as an error. A message whose term carries no Java
            // tree is attached to the whole unit. Any message at all stops processing before the
            // transformation.
            if (!Iterables.isEmpty(messages)) {
                for (Message message : messages) {
                    Tree tree = JavaTreeAttachment.getTree(message.ast());
                    if (tree != null) {
                        trees.printMessage(Diagnostic.Kind.ERROR, message.message(), tree, compilationUnit);
                    } else {
                        trees.printMessage(Diagnostic.Kind.ERROR, message.message(), compilationUnit,
                                compilationUnit);
                    }

                }
                return;
            }

            // transform java term to green marl term
            IStrategoTerm gmTerm;
            try {
                gmTerm = javaTermToGmTerm(javaTerm);
                // A null transformation result is only logged, and no javac diagnostic is printed.
                if (gmTerm == null) {
                    LOGGER.error("Stratego to transform Java term to Green-Marl term failed.");
                    return;
                }
                LOGGER.debug("Green-Marl AST as ATerm: " + spoofaxUtils.prettyPrint(gmTerm));

            } catch (MetaborgException e) {
                // handle interpreter error exceptions from Stratego
                if (e.getCause() instanceof InterpreterErrorExit) {
                    InterpreterErrorExit interpreterErrorExit =
                            (InterpreterErrorExit) e.getCause();
                    LOGGER.error("Stratego transformation failed", interpreterErrorExit);

                    // printout failure position
                    IStrategoTerm term = interpreterErrorExit.getTerm();
                    // The failing term's origin leads back to a Java tree. When none is found, the
                    // origin term's text is reported against the whole unit.
                    IStrategoTerm origin = OriginAttachment.tryGetOrigin(term);
                    Tree tree = JavaTreeAttachment.getTree(origin);
                    if (tree != null) {
                        trees.printMessage(Diagnostic.Kind.ERROR, "Unable to transform: " + tree.toString(),
                                tree, compilationUnit);
                    } else {
                        trees.printMessage(Diagnostic.Kind.ERROR,
                                "Unable to transform: " + origin.toString()
                                        + " (Java attachment lost)",
                                compilationUnit, compilationUnit);
                    }
                    return;
                }
                // Other Spoofax failures propagate to the outer catch, which wraps them with the
                // source file's URI.
                throw e;
            }

            // set closest ancestor origin for every term in the green marl AST
            setClosestAncestorOrigin(gmTerm);

            // create a green marl compiler context
            IContext context = gmCompiler.createContext();

            // analyze green marl term in green marl analyzer
            GreenMarlAnalysisResult greenMarlAnalysisResult = gmCompiler.analyze(gmTerm, context);

            // print messages of the green marl analyzer
            List<GreenMarlMessage> gmMessages =
                    Lists.newArrayList(greenMarlAnalysisResult.getMessages());
            if (!gmMessages.isEmpty()) {
                for (GreenMarlMessage message : gmMessages) {
                    // Green-Marl terms map back to Java only through the origins filled in by
                    // setClosestAncestorOrigin. A message whose origin has no Java tree is
                    // silently skipped.
                    IStrategoTerm originJavaTerm = OriginAttachment.tryGetOrigin(message.ast());
                    Tree originJavaTree = JavaTreeAttachment.getTree(originJavaTerm);
                    if (originJavaTree == null) {
                        continue;
                    }
                    Diagnostic.Kind kind = severityToKind(message.severity());
                    trees.printMessage(kind, message.message(), originJavaTree, compilationUnit);
                }

                // Warnings and notes are printed but do not block code generation; only an error
                // message does.
                if (greenMarlAnalysisResult.hasErrorMessage()) {
                    return;
                }
            }

            // generate java code from transformed green marl ast
            IStrategoTerm analyzedTerm = greenMarlAnalysisResult.getAnalyzedTerm();
            // The analyzed term is compiled under the source file's base name, with no namespaces
            // and using the same context as the analysis.
            CodeCompilationResult compilationResult =
                    gmAtermToJavaCode(className, analyzedTerm, context);
            // Invalid generated code gives one generic error on the whole unit, with no detail.
            if (!compilationResult.isCodeValid()) {
                trees.printMessage(Diagnostic.Kind.ERROR, UNEXPECTED_ERROR, compilationUnit, compilationUnit);
                return;
            }

            // create new java file
            TreePath path = trees.getPath(compilationUnit, compilationUnit);
            String name = createSourceFileName(className);
            JavaFileObject targetFile = processingEnvironment.getFiler().createSourceFile(name,
                    trees.getElement(path));
            // Try-with-resources closes the writer even if writing fails.
            try (Writer writer = targetFile.openWriter()) {
                // write java code to file
                IOUtils.write(compilationResult.getJavaCode().get(), writer);
            }
        } catch (MetaborgException | IOException e) {
            // IO and Spoofax failures are rethrown unchecked, which ends the listener's handling
            // of this event.
            throw new RuntimeException("An unknown error occurred while compiling "
                    + sourceFile.toUri(), e);
        }
    }

    /**
     * With package "a.b" and class "PageRank" the name is "a.b.PageRank"; with no package it is
     * just "PageRank".
     */
    private String createSourceFileName(String className) {
        if (!compilerOptions.getJavaPackage().isPresent()) {
            return className;
        }

        String javaPackage = compilerOptions.getJavaPackage().get();
        return javaPackage + "." + className;

    }

    /**
     * True when at least one top-level declaration of kind CLASS has the annotation. Interfaces,
     * enums and annotation types have other kinds and never match.
     */
    private boolean isJedi(CompilationUnitTree compilationUnit) {
        List<? extends Tree> typeDecls = compilationUnit.getTypeDecls();

        // @formatter:off
        return typeDecls.stream()
                .anyMatch(typeDecl -> {
                    if(typeDecl.getKind() != Tree.Kind.CLASS) {
                        return false;
                    }
                    return isJedi((ClassTree) typeDecl);
                });
        // @formatter:on
    }

    /**
     * Only the annotation's name text is compared, so any annotation written as GraphAlgorithm
     * counts, whatever it resolves to.
     */
    private boolean isJedi(ClassTree classTree) {
        ModifiersTree modifiers = classTree.getModifiers();

        List<? extends AnnotationTree> annotations = modifiers.getAnnotations();
        // @formatter:off
        return annotations.stream()
                .anyMatch(annotation -> {
                    Tree annotationType = annotation.getAnnotationType();
                    // only simple (unqualified) annotation names are matched
                    if (!(annotationType instanceof JCTree.JCIdent)) {
                        return false;
                    }
                    Name name = ((JCTree.JCIdent) annotationType).getName();
                    return Objects.equals("GraphAlgorithm", name.toString());
                });
        // @formatter:on
    }

    /**
     * Maps the three analyzer severities one-to-one onto javac diagnostic kinds. Any other value
     * throws.
     */
    private Diagnostic.Kind severityToKind(MessageSeverity severity) {
        switch (severity) {
        case ERROR:
            return Diagnostic.Kind.ERROR;
        case NOTE:
            return Diagnostic.Kind.NOTE;
        case WARNING:
            return Diagnostic.Kind.WARNING;
        }
        throw new IllegalArgumentException("Unknown severity: " + severity);
    }

    /**
     * The base name drops the directory and extension, so a source named "/src/PageRank.java"
     * gives "PageRank".
     */
    protected String className(CompilationUnitTree compilationUnit) {
        JavaFileObject sourceFile = compilationUnit.getSourceFile();
        String name = sourceFile.getName();
        return FilenameUtils.getBaseName(name);
    }

    protected IStrategoTerm javaTreeToJavaTerm(CompilationUnitTree compilationUnit)
            throws IOException {
        // A new builder is created for each unit, bound to the current environment and that unit.
        TermBuilder termBuilder = new OriginTermBuilder(processingEnvironment, compilationUnit);
        return termBuilder.scan(compilationUnit, factory);
    }

    protected IStrategoTerm javaTermToGmTerm(IStrategoTerm javaTerm) throws MetaborgException {
        HybridInterpreter interpreter = spoofaxUtils.getInterpreter(javaGmLanguageImpl);
        // This result may be null; run checks for null and stops if so.
        return spoofax.strategoCommon.invoke(interpreter, javaTerm, JAVAGM_TRANSFORM_STRATEGY);
    }

    protected CodeCompilationResult gmAtermToJavaCode(String className, IStrategoTerm analyzedTerm,
            IContext context) {
        return gmCompiler.compileAnalyzedTerm(analyzedTerm, className, NamespaceInfo.NO_NAMESPACES,
                compilerOptions, context);
    }

    /**
     * Recursively sets the origin of all subterms based on the following algorithm:
     *
     * <pre>
     * if (hasOrigin(term))
     *     for (subterm : term)
     *         enter(subterm, origin(term))
     * else
     *     setOrigin(term, parentOrigin)
     *     for (subterm : term)
     *         enter(subterm, parentOrigin)
     * </pre>
     *
     * @param term the term
     */
    protected void setClosestAncestorOrigin(IStrategoTerm term) {
        // The root starts with a null parent origin, so terms above the first origin-bearing term
        // get a null origin.
        setClosestAncestorOrigin(term, null);
    }

    /**
     * Recursively sets the origin of all subterms based on the following algorithm:
     *
     * <pre>
     * if (hasOrigin(term))
     *     for (subterm : term)
     *         enter(subterm, origin(term))
     * else
     *     setOrigin(term, parentOrigin)
     *     for (subterm : term)
     *         enter(subterm, parentOrigin)
     * </pre>
     *
     * @param term the term
     * @param parentOrigin the origin of the parent term
     */
    protected void setClosestAncestorOrigin(IStrategoTerm term, IStrategoTerm parentOrigin) {

        // Example: root R has origin O1, its child A has none, A's child B has O2, and B's child C
        // has none. A gets O1 and C gets O2, while B keeps O2.
        IStrategoTerm origin = OriginAttachment.getOrigin(term);
        if (origin == null) {
            OriginAttachment.setOrigin(term, parentOrigin);
            for (IStrategoTerm child : term.getAllSubterms()) {
                setClosestAncestorOrigin(child, parentOrigin);
            }
        } else {
            for (IStrategoTerm child : term.getAllSubterms()) {
                setClosestAncestorOrigin(child, origin);
            }
        }
    }

}
