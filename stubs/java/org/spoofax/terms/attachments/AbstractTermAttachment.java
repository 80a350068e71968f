/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms.attachments;

/** Data attached to a term; a term holds at most one attachment of each type. */
public abstract class AbstractTermAttachment {
  public abstract TermAttachmentType<?> getAttachmentType();
}
