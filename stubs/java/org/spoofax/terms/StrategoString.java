/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms;

import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;

public class StrategoString extends StrategoTerm implements IStrategoString {
  private final String value;

  public StrategoString(String value, IStrategoList annotations) {
    super(new IStrategoTerm[0], annotations);
    this.value = value;
  }

  @Override
  public String stringValue() {
    return value;
  }

  @Override
  protected StrategoTerm withAnnotations(IStrategoList annotations) {
    return new StrategoString(value, annotations);
  }

  @Override
  protected String text() {
    StringBuilder text = new StringBuilder("\"");
    for (char c : value.toCharArray()) {
      switch (c) {
        case '"': text.append("\\\""); break;
        case '\\': text.append("\\\\"); break;
        case '\n': text.append("\\n"); break;
        case '\r': text.append("\\r"); break;
        case '\t': text.append("\\t"); break;
        default: text.append(c);
      }
    }
    return text.append('"').toString();
  }
}
