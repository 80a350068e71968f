/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.project;

/** A project registered for a location. */
public interface IProject {
}
