/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms.attachments;

/** An attachment type whose attachments are not kept when a term is written out. */
public class VolatileTermAttachmentType<T extends AbstractTermAttachment> extends TermAttachmentType<T> {
  public VolatileTermAttachmentType(Class<T> attachmentClass) {
    super(attachmentClass);
  }
}
