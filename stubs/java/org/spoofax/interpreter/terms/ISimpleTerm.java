/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.interpreter.terms;

import org.spoofax.terms.attachments.AbstractTermAttachment;
import org.spoofax.terms.attachments.TermAttachmentType;

public interface ISimpleTerm {
  <T extends AbstractTermAttachment> T getAttachment(TermAttachmentType<T> type);

  /** Replaces the attachment of the same type, if any. */
  void putAttachment(AbstractTermAttachment attachment);

  void removeAttachment(TermAttachmentType<?> type);
}
