/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.spoofax.core;

import com.google.inject.Guice;
import com.google.inject.Injector;

import org.metaborg.core.context.ContextService;
import org.metaborg.core.language.LanguageDiscoveryService;
import org.metaborg.core.project.ISimpleProjectService;
import org.metaborg.core.resource.ResourceService;
import org.metaborg.spoofax.core.stratego.IStrategoCommon;
import org.metaborg.spoofax.core.stratego.StrategoRuntimeService;

/** The services of one Spoofax instance, made by a Guice injector from a module. */
public class Spoofax {
  public final ResourceService resourceService;
  public final LanguageDiscoveryService languageDiscoveryService;
  public final ISimpleProjectService projectService;
  public final ContextService contextService;
  public final StrategoRuntimeService strategoRuntimeService;
  public final IStrategoCommon strategoCommon;

  public Spoofax(SpoofaxModule module) {
    Injector injector = Guice.createInjector(module);
    resourceService = injector.getInstance(ResourceService.class);
    languageDiscoveryService = injector.getInstance(LanguageDiscoveryService.class);
    projectService = injector.getInstance(ISimpleProjectService.class);
    contextService = injector.getInstance(ContextService.class);
    strategoRuntimeService = injector.getInstance(StrategoRuntimeService.class);
    strategoCommon = injector.getInstance(IStrategoCommon.class);
  }
}
