/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.vfs2.FileObject;

/** Keeps the projects it creates, one a location. */
public class SimpleProjectService implements ISimpleProjectService {
  private final Map<String, IProject> projects = new ConcurrentHashMap<>();

  @Override
  public IProject get(FileObject location) {
    return projects.get(location.getName().getURI());
  }

  @Override
  public IProject create(FileObject location) {
    IProject project = new IProject() {
    };
    projects.put(location.getName().getURI(), project);
    return project;
  }
}
