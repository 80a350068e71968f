/* Stand-in for the Green-Marl compiler API: a plain replacement doing what this plug-in needs, not the real compiler. */
package oracle.gm.api;

/** The namespaces a generated class may use. */
public class NamespaceInfo {
  public static final NamespaceInfo NO_NAMESPACES = new NamespaceInfo();
}
