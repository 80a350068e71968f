/*
 * Builds Stratego terms from javac syntax trees, enriching the term for each supported node kind
 * after the superclass has built it. Enrichment adds the node's attributed type, and for
 * identifiers, field accesses and member references it adds the resolved symbol as an
 * owner-qualified name. It also records the node's source span as row, column and offset tokens,
 * and attaches the javac tree itself to the term. The compilation unit's full source text is read
 * once in the constructor, and every span lookup converts offsets against it. The trees and
 * compilationUnit values used for positions come from TermBuilder.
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
import com.sun.source.util.SourcePositions;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.code.Type;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.util.Name;

import java.io.IOException;

import javax.annotation.processing.ProcessingEnvironment;

import oracle.pgx.algorithm.spoofax.JavaTreeAttachment;
import oracle.pgx.algorithm.spoofax.SimpleTermFactory;

import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.jsglr.client.imploder.ImploderAttachment;
import org.spoofax.jsglr.client.imploder.Token;

/**
 * Only the node kinds overridden below are enriched; any other kind returns the term exactly as
 * the superclass built it.
 */
public class OriginTermBuilder extends TermBuilder {

  /**
   * Full source text of the compilation unit; the character offsets reported by SourcePositions
   * index directly into it when rows and columns are computed.
   */
  protected final CharSequence text;


  /**
   * Reading the text here means an unreadable source file fails construction with IOException
   * rather than failing later during a visit; passing false asks getCharContent not to ignore
   * encoding errors.
   */
  public OriginTermBuilder(ProcessingEnvironment env, CompilationUnitTree cu) throws IOException {
    super(env, cu);
    text = cu.getSourceFile().getCharContent(false);
  }

  /**
   * Every override below follows the same two steps: let the superclass build the term, then
   * return whatever enrich returns, not the original term, because enrich replaces it with the
   * results of addType and addSymbol.
   */
  @Override
  public IStrategoTerm visitCompilationUnit(CompilationUnitTree tree, SimpleTermFactory p) {
    IStrategoTerm term = super.visitCompilationUnit(tree, p);
    return enrich(tree, term, p);
  }

  @Override
  public IStrategoTerm visitClass(ClassTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitClass(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitMethod(MethodTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitMethod(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitPrimitiveType(PrimitiveTypeTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitPrimitiveType(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitParameterizedType(ParameterizedTypeTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitParameterizedType(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitVariable(VariableTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitVariable(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitBlock(BlockTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitBlock(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitIf(IfTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitIf(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitAssert(AssertTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitAssert(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitAssignment(AssignmentTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitAssignment(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitCompoundAssignment(CompoundAssignmentTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitCompoundAssignment(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitEnhancedForLoop(EnhancedForLoopTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitEnhancedForLoop(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitDoWhileLoop(DoWhileLoopTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitDoWhileLoop(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitWhileLoop(WhileLoopTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitWhileLoop(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitSwitch(SwitchTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitSwitch(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitReturn(ReturnTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitReturn(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitExpressionStatement(ExpressionStatementTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitExpressionStatement(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitParenthesized(ParenthesizedTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitParenthesized(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitMemberSelect(MemberSelectTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitMemberSelect(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitMemberReference(MemberReferenceTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitMemberReference(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitMethodInvocation(MethodInvocationTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitMethodInvocation(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitUnary(UnaryTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitUnary(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitBinary(BinaryTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitBinary(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitNewClass(NewClassTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitNewClass(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitConditionalExpression(ConditionalExpressionTree node,
                                                  SimpleTermFactory p) {
    IStrategoTerm term = super.visitConditionalExpression(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitLambdaExpression(LambdaExpressionTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitLambdaExpression(node, p);
    return enrich(node, term, p);
  }

  /**
   * Identifiers are one of the three kinds whose resolved symbol enrich attaches, besides the type
   * and position every node gets.
   */
  @Override
  public IStrategoTerm visitIdentifier(IdentifierTree node, SimpleTermFactory factory) {
    IStrategoTerm term = super.visitIdentifier(node, factory);
    return enrich(node, term, factory);
  }

  @Override
  public IStrategoTerm visitLiteral(LiteralTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitLiteral(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitTypeCast(TypeCastTree node, SimpleTermFactory factory) {
    IStrategoTerm term = super.visitTypeCast(node, factory);
    return enrich(node, term, factory);
  }

  @Override
  public IStrategoTerm visitAnnotation(AnnotationTree node, SimpleTermFactory factory) {
    IStrategoTerm term = super.visitAnnotation(node, factory);
    return enrich(node, term, factory);
  }

  @Override
  public IStrategoTerm visitImport(ImportTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitImport(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitEmptyStatement(EmptyStatementTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitEmptyStatement(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitForLoop(ForLoopTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitForLoop(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitLabeledStatement(LabeledStatementTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitLabeledStatement(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitCase(CaseTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitCase(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitSynchronized(SynchronizedTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitSynchronized(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitTry(TryTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitTry(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitCatch(CatchTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitCatch(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitBreak(BreakTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitBreak(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitContinue(ContinueTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitContinue(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitThrow(ThrowTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitThrow(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitNewArray(NewArrayTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitNewArray(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitInstanceOf(InstanceOfTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitInstanceOf(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitArrayAccess(ArrayAccessTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitArrayAccess(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitArrayType(ArrayTypeTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitArrayType(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitUnionType(UnionTypeTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitUnionType(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitIntersectionType(IntersectionTypeTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitIntersectionType(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitTypeParameter(TypeParameterTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitTypeParameter(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitWildcard(WildcardTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitWildcard(node, p);
    return enrich(node, term, p);
  }

  @Override
  public IStrategoTerm visitAnnotatedType(AnnotatedTypeTree node, SimpleTermFactory p) {
    IStrategoTerm term = super.visitAnnotatedType(node, p);
    return enrich(node, term, p);
  }


  /**
   * Applies up to four enrichments in a fixed order: type, then symbol, then the position
   * attachment, then the tree attachment. Each factory call reassigns term, so the attachments are
   * put last, on the term that is finally returned.
   */
  protected IStrategoTerm enrich(final Tree node, IStrategoTerm term, SimpleTermFactory factory) {
    if (node instanceof JCTree) {
      // The type is only set on trees javac has attributed; nodes without one, where the field is
      // null, simply skip this step.
      Type type = ((JCTree) node).type;
      if (type != null) {
        term = factory.addType(term, typeToTerm(type, factory));
      }
    }
    // These three branches are exclusive because the node can be only one of these javac tree
    // classes; every other kind gets no symbol.
    if (node instanceof JCTree.JCFieldAccess) {
      JCTree.JCFieldAccess sel = (JCTree.JCFieldAccess) node;
      // The symbol may still be unresolved, in which case the term keeps only its type and
      // attachments.
      if (sel.sym != null) {
        term = addSymbol(factory, term, sel.sym);
      }
    } else if (node instanceof JCTree.JCIdent) {
      JCTree.JCIdent jcIdent = (JCTree.JCIdent) node;
      if (jcIdent.sym != null) {
        term = addSymbol(factory, term, jcIdent.sym);
      }
    } else if (node instanceof JCTree.JCMemberReference) {
      JCTree.JCMemberReference sel = (JCTree.JCMemberReference) node;
      if (sel.sym != null) {
        term = addSymbol(factory, term, sel.sym);
      }
    }
    // Attachments are put unconditionally, so even nodes with no type or symbol still carry a
    // source span and a link back to their tree.
    putImploderAttachment(node, term);
    putJavaAttachment(node, term);
    return term;
  }

  /**
   * Converts the node's start and end offsets into two tokens that span the node in the source
   * file. If SourcePositions has no position for the node it reports Diagnostic.NOPOS (-1); getRow
   * and getColumn then loop zero times and give row 0, column 0.
   */
  private void putImploderAttachment(Tree node, IStrategoTerm term) {
    SourcePositions sourcePositions = trees.getSourcePositions();
    // SourcePositions returns long offsets; they are narrowed to int to match the Token
    // constructor and the int-based scans over text.
    int startPos = (int) sourcePositions.getStartPosition(compilationUnit, node);
    int endPos = (int) sourcePositions.getEndPosition(compilationUnit, node);


    // Rows and columns are zero-based. For text "ab\ncd" and offset 4 (the 'd'), getRow counts one
    // newline before it and getColumn counts one character after that newline, giving row 1,
    // column 1.
    final int startRow = getRow(text, startPos);
    final int startCol = getColumn(text, startPos);
    final int endRow = getRow(text, endPos);
    final int endCol = getColumn(text, endPos);

    // The source file's name goes into both tokens so that any consumer of the attachment can tell
    // which file the span belongs to.
    String name = compilationUnit.getSourceFile().getName();
    // Each token is built with no tokenizer, kind -1, and identical start and end offsets, so a
    // token marks a single point; the span only comes from pairing the left and right tokens.
    final Token leftToken = new Token(null, name, -1, startRow, startCol, startPos, startPos, 0);
    final Token rightToken = new Token(null, name, -1, endRow, endCol, endPos, endPos, 0);

    // The same sort name "ExpressionTree" is given to every node kind, including statements, types
    // and declarations, together with fixed false flags.
    ImploderAttachment.putImploderAttachment(term, false, "ExpressionTree", leftToken, rightToken, false,
        false, false, false);
  }

  /**
   * Links the javac tree to the term so that code holding only the term can recover the original
   * node through JavaTreeAttachment.
   */
  private void putJavaAttachment(Tree node, IStrategoTerm term) {
    JavaTreeAttachment.put(term, node);
  }


  /**
   * Builds the symbol string as owner name, a dot, then the simple name, e.g. field count in class
   * a.B gives "a.B.count". When the owner's name is empty, e.g. a class in the unnamed package,
   * only the simple name is used, which avoids a leading dot. The owner's toString is used, so for
   * a local variable owned by a method the prefix is the method's printed form.
   */
  private IStrategoTerm addSymbol(SimpleTermFactory factory, IStrategoTerm term, Symbol sym) {
    Symbol ownerSym = sym.owner;
    Name name = sym.name;

    if (!ownerSym.name.isEmpty()) {
      return factory.addSymbol(term, ownerSym.toString() + "." + name.toString());
    } else {
      return factory.addSymbol(term, name.toString());
    }
  }


  /**
   * Counts the '\n' characters strictly before position, giving a zero-based row. Only '\n' counts
   * as a line break, so text using lone '\r' line endings reports every offset on row 0. Position
   * must not exceed text.length(), or charAt throws. Each call rescans from offset 0, so cost
   * grows with the offset and is paid four times per enriched node.
   */
  protected static int getRow(CharSequence text, int position) {
    int row = 0;
    for (int i = 0; i < position; i++) {
      if (text.charAt(i) == '\n') {
        row++;
      }
    }
    return row;
  }

  /**
   * Counts the characters since the last '\n' before position, giving a zero-based column. A
   * newline resets the count to zero after its increment, so the first character of a line is
   * column 0. Example: for "a\r\nb" at offset 3, the count reaches 2 and then resets at the '\n',
   * giving column 0. Like getRow, it scans from the start of the text on every call.
   */
  protected static int getColumn(CharSequence text, int position) {
    int col = 0;
    for (int i = 0; i < position; i++) {
      col++;
      if (text.charAt(i) == '\n') {
        col = 0;
      }
    }
    return col;
  }

}
