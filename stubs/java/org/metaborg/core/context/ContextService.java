/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.context;

import org.apache.commons.vfs2.FileObject;
import org.metaborg.core.language.ILanguageImpl;
import org.metaborg.core.project.IProject;

public class ContextService {
  /** A context for the location, project and language, kept by no one. */
  public IContext getTemporary(FileObject location, IProject project, ILanguageImpl language) {
    return new IContext() {
    };
  }
}
