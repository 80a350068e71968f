/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms.attachments;

import org.spoofax.interpreter.terms.ISimpleTerm;
import org.spoofax.interpreter.terms.IStrategoTerm;

/** Links a term to the term it was made from. */
public class OriginAttachment extends AbstractTermAttachment {
  public static final TermAttachmentType<OriginAttachment> TYPE =
      new VolatileTermAttachmentType<>(OriginAttachment.class);

  private final IStrategoTerm origin;

  private OriginAttachment(IStrategoTerm origin) {
    this.origin = origin;
  }

  @Override
  public TermAttachmentType<OriginAttachment> getAttachmentType() {
    return TYPE;
  }

  /** The origin, or null when the term has none. */
  public static IStrategoTerm getOrigin(ISimpleTerm term) {
    OriginAttachment attachment = term.getAttachment(TYPE);
    return attachment == null ? null : attachment.origin;
  }

  /** Sets the origin; null clears it. */
  public static void setOrigin(ISimpleTerm term, IStrategoTerm origin) {
    if (origin == null) {
      term.removeAttachment(TYPE);
    } else {
      term.putAttachment(new OriginAttachment(origin));
    }
  }

  /** The origin, else the term itself. */
  public static IStrategoTerm tryGetOrigin(IStrategoTerm term) {
    IStrategoTerm origin = getOrigin(term);
    return origin == null ? term : origin;
  }
}
