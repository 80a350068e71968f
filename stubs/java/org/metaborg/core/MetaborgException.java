/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core;

public class MetaborgException extends Exception {
  public MetaborgException(String message, Throwable cause) {
    super(message, cause);
  }
}
