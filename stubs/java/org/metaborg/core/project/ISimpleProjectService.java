/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.project;

import org.apache.commons.vfs2.FileObject;
import org.metaborg.core.MetaborgException;

public interface ISimpleProjectService {
  /** The project registered for the location, or null when there is none. */
  IProject get(FileObject location);

  IProject create(FileObject location) throws MetaborgException;
}
