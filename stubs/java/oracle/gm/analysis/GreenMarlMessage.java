/* Stand-in for the Green-Marl compiler API: a plain replacement doing what this plug-in needs, not the real compiler. */
package oracle.gm.analysis;

import oracle.pgx.algorithm.message.Message;

import org.metaborg.core.messages.MessageSeverity;
import org.spoofax.interpreter.terms.IStrategoTerm;

public class GreenMarlMessage extends Message {
  public GreenMarlMessage(MessageSeverity severity, IStrategoTerm ast, String message) {
    super(severity, ast, message);
  }
}
