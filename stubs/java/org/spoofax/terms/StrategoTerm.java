/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.terms.attachments.AbstractTermAttachment;
import org.spoofax.terms.attachments.TermAttachmentType;

/** An immutable term with annotations and mutable attachments; toString gives its ATerm text. */
public abstract class StrategoTerm implements IStrategoTerm {
  protected final IStrategoTerm[] subterms;
  private final IStrategoList annotations;
  private final Map<TermAttachmentType<?>, AbstractTermAttachment> attachments = new HashMap<>();

  protected StrategoTerm(IStrategoTerm[] subterms, IStrategoList annotations) {
    this.subterms = subterms;
    this.annotations = annotations;
  }

  /** A copy of this term that carries the given annotations instead. */
  protected abstract StrategoTerm withAnnotations(IStrategoList annotations);

  /** The ATerm text of the term without its annotations. */
  protected abstract String text();

  @Override
  public IStrategoList getAnnotations() {
    return annotations == null ? StrategoList.EMPTY : annotations;
  }

  @Override
  public IStrategoTerm[] getAllSubterms() {
    return subterms.clone();
  }

  @Override
  public IStrategoTerm getSubterm(int index) {
    return subterms[index];
  }

  @Override
  public int getSubtermCount() {
    return subterms.length;
  }

  @Override
  public <T extends AbstractTermAttachment> T getAttachment(TermAttachmentType<T> type) {
    return type.getAttachmentClass().cast(attachments.get(type));
  }

  @Override
  public void putAttachment(AbstractTermAttachment attachment) {
    attachments.put(attachment.getAttachmentType(), attachment);
  }

  @Override
  public void removeAttachment(TermAttachmentType<?> type) {
    attachments.remove(type);
  }

  protected String joined() {
    return Arrays.stream(subterms).map(Object::toString).collect(Collectors.joining(","));
  }

  @Override
  public String toString() {
    IStrategoList annos = getAnnotations();
    return annos.getSubtermCount() == 0 ? text() : text() + "{" + ((StrategoTerm) annos).joined() + "}";
  }
}
