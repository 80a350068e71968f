/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.resource;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;
import org.metaborg.core.MetaborgException;

/** Resolves resource names through commons-vfs2 ("res:" names a folder on the class path). */
public class ResourceService {
  public FileObject resolve(String uri) throws MetaborgException {
    try {
      return VFS.getManager().resolveFile(uri);
    } catch (FileSystemException e) {
      throw new MetaborgException("Cannot resolve " + uri, e);
    }
  }
}
