/* Stand-in for the Green-Marl compiler API: a plain replacement doing what this plug-in needs, not the real compiler. */
package oracle.gm.api;

import java.util.Optional;

public class CodeCompilationResult {
  private final Optional<String> javaCode;

  /** A result holding the code; null for code that is not valid. */
  public CodeCompilationResult(String javaCode) {
    this.javaCode = Optional.ofNullable(javaCode);
  }

  public boolean isCodeValid() {
    return javaCode.isPresent();
  }

  public Optional<String> getJavaCode() {
    return javaCode;
  }
}
