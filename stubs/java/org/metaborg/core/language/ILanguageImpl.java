/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.language;

import org.apache.commons.vfs2.FileObject;

public interface ILanguageImpl {
  Iterable<FileObject> locations();

  Iterable<ILanguageComponent> components();
}
