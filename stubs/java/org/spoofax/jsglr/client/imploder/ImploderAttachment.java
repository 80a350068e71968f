/* Stand-in for the Spoofax parser's imploder attachment: a small working replacement, not the real library. */
package org.spoofax.jsglr.client.imploder;

import org.spoofax.interpreter.terms.ISimpleTerm;
import org.spoofax.terms.attachments.AbstractTermAttachment;
import org.spoofax.terms.attachments.TermAttachmentType;

/** The source span of a term, as its first and last token. */
public class ImploderAttachment extends AbstractTermAttachment {
  public static final TermAttachmentType<ImploderAttachment> TYPE =
      new TermAttachmentType<>(ImploderAttachment.class);

  private final String sort;
  private final Token leftToken;
  private final Token rightToken;

  private ImploderAttachment(String sort, Token leftToken, Token rightToken) {
    this.sort = sort;
    this.leftToken = leftToken;
    this.rightToken = rightToken;
  }

  @Override
  public TermAttachmentType<ImploderAttachment> getAttachmentType() {
    return TYPE;
  }

  /** Attaches the two tokens to the term, replacing an earlier span. The flags are not kept. */
  public static void putImploderAttachment(ISimpleTerm term, boolean isAnonymousSequence,
      String sort, Token leftToken, Token rightToken, boolean isBracket, boolean isCompletion,
      boolean isNestedCompletion, boolean isSinglePlaceholderCompletion) {
    term.putAttachment(new ImploderAttachment(sort, leftToken, rightToken));
  }
}
