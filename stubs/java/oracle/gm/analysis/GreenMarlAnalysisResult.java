/* Stand-in for the Green-Marl compiler API: a plain replacement doing what this plug-in needs, not the real compiler. */
package oracle.gm.analysis;

import java.util.List;

import org.metaborg.core.messages.MessageSeverity;
import org.spoofax.interpreter.terms.IStrategoTerm;

public class GreenMarlAnalysisResult {
  private final IStrategoTerm analyzedTerm;
  private final List<GreenMarlMessage> messages;

  public GreenMarlAnalysisResult(IStrategoTerm analyzedTerm, List<GreenMarlMessage> messages) {
    this.analyzedTerm = analyzedTerm;
    this.messages = messages;
  }

  public List<GreenMarlMessage> getMessages() {
    return messages;
  }

  public boolean hasErrorMessage() {
    return messages.stream().anyMatch(message -> message.severity() == MessageSeverity.ERROR);
  }

  public IStrategoTerm getAnalyzedTerm() {
    return analyzedTerm;
  }
}
