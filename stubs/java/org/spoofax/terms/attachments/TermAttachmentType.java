/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms.attachments;

/** Identifies a kind of attachment, by identity. */
public class TermAttachmentType<T extends AbstractTermAttachment> {
  private final Class<T> attachmentClass;

  public TermAttachmentType(Class<T> attachmentClass) {
    this.attachmentClass = attachmentClass;
  }

  public Class<T> getAttachmentClass() {
    return attachmentClass;
  }
}
