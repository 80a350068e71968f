/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.spoofax.core.stratego;

import java.util.HashMap;
import java.util.Map;

import org.metaborg.core.MetaborgException;
import org.metaborg.core.context.IContext;
import org.metaborg.core.language.ILanguageComponent;
import org.strategoxt.HybridInterpreter;
import org.strategoxt.lang.Strategy;

public class StrategoRuntimeService {
  /** A new interpreter holding the component's strategies. */
  public HybridInterpreter runtime(ILanguageComponent component, IContext context, boolean typesmart)
      throws MetaborgException {
    // Ignores context and typesmart and only loads the classes named in the component's map,
    // whereas the real service loads the component's compiled Stratego code.
    Map<String, Strategy> strategies = new HashMap<>();
    for (Map.Entry<String, String> entry : component.strategyClassNames().entrySet()) {
      try {
        Class<? extends Strategy> strategyClass = Class.forName(entry.getValue(), true,
            getClass().getClassLoader()).asSubclass(Strategy.class);
        strategies.put(entry.getKey(), strategyClass.getDeclaredConstructor().newInstance());
      } catch (ReflectiveOperationException e) {
        throw new MetaborgException("Cannot load strategy " + entry.getKey(), e);
      }
    }
    return new HybridInterpreter(strategies);
  }
}
