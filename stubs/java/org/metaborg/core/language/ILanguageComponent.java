/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.language;

import java.util.Map;

public interface ILanguageComponent {
  /** Strategy names and the Java classes that implement them. */
  Map<String, String> strategyClassNames();
}
