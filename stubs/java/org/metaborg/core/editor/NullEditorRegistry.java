/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.editor;

/** The editor registry of a program that has no editors. */
public class NullEditorRegistry implements IEditorRegistry {
}
