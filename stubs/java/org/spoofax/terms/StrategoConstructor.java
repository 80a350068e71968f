/* Stand-in for the Spoofax term library: a small working replacement, not the real library. */
package org.spoofax.terms;

public class StrategoConstructor {
  private final String name;
  private final int arity;

  public StrategoConstructor(String name, int arity) {
    this.name = name;
    this.arity = arity;
  }

  public String getName() {
    return name;
  }
}
