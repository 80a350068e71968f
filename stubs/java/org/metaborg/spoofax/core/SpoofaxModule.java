/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.spoofax.core;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import org.metaborg.core.editor.IEditorRegistry;
import org.metaborg.core.editor.NullEditorRegistry;
import org.metaborg.core.project.ISimpleProjectService;
import org.metaborg.core.project.SimpleProjectService;
import org.metaborg.spoofax.core.stratego.IStrategoCommon;
import org.metaborg.spoofax.core.stratego.StrategoCommon;

/** Binds the services of a Spoofax instance. */
public class SpoofaxModule extends AbstractModule {
  @Override
  protected void configure() {
    bindEditor();
    bind(ISimpleProjectService.class).to(SimpleProjectService.class).in(Singleton.class);
    bind(IStrategoCommon.class).to(StrategoCommon.class).in(Singleton.class);
  }

  protected void bindEditor() {
    bind(IEditorRegistry.class).to(NullEditorRegistry.class);
  }
}
