/* Stand-in for the Green-Marl compiler API: a plain replacement doing what this plug-in needs, not the real compiler. */
package oracle.gm.api;

import java.util.Optional;

public class CompilerOptions {
  private final Optional<String> javaPackage;

  /** The package of the generated class; null for none. */
  public CompilerOptions(String javaPackage) {
    this.javaPackage = Optional.ofNullable(javaPackage);
  }

  public Optional<String> getJavaPackage() {
    return javaPackage;
  }
}
