/*
 * Attaches a javac syntax tree node to a Spoofax term, so code holding the term can reach the Java
 * tree stored with it. put stores the tree on a term, and getTree reads it back, returning null
 * when the term has no such attachment.
 */
package oracle.pgx.algorithm.spoofax;

import com.sun.source.tree.Tree;

import org.spoofax.interpreter.terms.ISimpleTerm;
import org.spoofax.terms.attachments.AbstractTermAttachment;
import org.spoofax.terms.attachments.TermAttachmentType;
import org.spoofax.terms.attachments.VolatileTermAttachmentType;

public class JavaTreeAttachment extends AbstractTermAttachment {
  /**
   * Volatile attachment type that serves as the key under which put stores and get looks up the
   * attachment.
   */
  public static final TermAttachmentType<JavaTreeAttachment> TYPE = new VolatileTermAttachmentType<>(JavaTreeAttachment.class);

  private final Tree tree;

  public JavaTreeAttachment(Tree tree) {
    this.tree = tree;
  }

  @Override
  public TermAttachmentType<JavaTreeAttachment> getAttachmentType() {
    return TYPE;
  }

  public Tree getTree() {
    return tree;
  }

  public static JavaTreeAttachment get(ISimpleTerm term) {
    return (JavaTreeAttachment) term.getAttachment(TYPE);
  }

  public static void put(ISimpleTerm term, Tree tree) {
    term.putAttachment(new JavaTreeAttachment(tree));
  }

  public static Tree getTree(ISimpleTerm term) {
    final JavaTreeAttachment attachment = get(term);
    return (attachment == null ? null : attachment.getTree());
  }
}
