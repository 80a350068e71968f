/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.messages;

public enum MessageSeverity {
  ERROR, WARNING, NOTE
}
