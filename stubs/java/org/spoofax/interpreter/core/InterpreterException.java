/* Stand-in for the Stratego interpreter: a small working replacement, not the real library. */
package org.spoofax.interpreter.core;

public class InterpreterException extends Exception {
  public InterpreterException(String message) {
    super(message);
  }
}
