/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.context;

/** The context that a language's services run in. */
public interface IContext {
}
