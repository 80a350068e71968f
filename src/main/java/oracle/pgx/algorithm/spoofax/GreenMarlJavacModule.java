/*
 * Replaces the Spoofax module's editor binding so that Guice resolves IEditorRegistry to one
 * shared NullEditorRegistry instance per injector.
 */
package oracle.pgx.algorithm.spoofax;

import com.google.inject.Singleton;

import org.metaborg.core.editor.IEditorRegistry;
import org.metaborg.core.editor.NullEditorRegistry;
import org.metaborg.spoofax.core.SpoofaxModule;

/**
 * Spoofax module that binds a null editor registry.
 */
public class GreenMarlJavacModule extends SpoofaxModule {
  @Override protected void bindEditor() {
    bind(IEditorRegistry.class).to(NullEditorRegistry.class).in(Singleton.class);
  }
}
