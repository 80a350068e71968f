/*
 * Wraps a Spoofax instance to load a language from a directory, get a Stratego interpreter for it
 * and pretty-print terms. getInterpreter ties these steps together: it takes the language's first
 * location, finds or creates a project there, opens a temporary context for that project and asks
 * the Stratego runtime service for a runtime of the language's first component.
 */
package oracle.pgx.algorithm.spoofax;

import com.google.common.collect.Iterables;

import org.apache.commons.vfs2.FileObject;
import org.metaborg.core.MetaborgException;
import org.metaborg.core.context.IContext;
import org.metaborg.core.language.ILanguageComponent;
import org.metaborg.core.language.ILanguageImpl;
import org.metaborg.core.project.IProject;
import org.metaborg.core.project.ISimpleProjectService;
import org.metaborg.core.project.SimpleProjectService;
import org.metaborg.spoofax.core.Spoofax;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.strategoxt.HybridInterpreter;

public class SpoofaxUtils {

  protected Spoofax spoofax;

  public SpoofaxUtils(Spoofax spoofax) {
    this.spoofax = spoofax;
  }

  public IProject getOrCreateProject(FileObject resource) throws MetaborgException {
    // The cast requires the injected project service to be a SimpleProjectService; any other
    // implementation throws ClassCastException.
    final ISimpleProjectService projectService = (SimpleProjectService) spoofax.projectService;
    if (projectService.get(resource) == null) {
      return projectService.create(resource);
    } else {
      return projectService.get(resource);
    }
  }

  public ILanguageImpl loadLanguage(String languageDirectoryString) throws MetaborgException {
    final FileObject languageDirectory = spoofax.resourceService.resolve(languageDirectoryString);
    return spoofax.languageDiscoveryService.languageFromDirectory(languageDirectory);
  }

  public HybridInterpreter getInterpreter(ILanguageImpl languageImpl) throws MetaborgException {
    // Null when the language has no locations.
    final FileObject location = Iterables.getFirst(languageImpl.locations(), null);
    final IProject project = getOrCreateProject(location);
    final IContext context = spoofax.contextService.getTemporary(location, project, languageImpl);
    // Iterables.get throws IndexOutOfBoundsException when the language has no components.
    final ILanguageComponent component = Iterables.get(languageImpl.components(), 0);
    return spoofax.strategoRuntimeService.runtime(component, context, false);
  }

  public String prettyPrint(IStrategoTerm term) {
    return spoofax.strategoCommon.prettyPrint(term).stringValue();
  }
}
