/* Stand-in for the Spoofax language workbench core: a small working replacement, not the real library. */
package org.metaborg.core.language;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.vfs2.FileObject;
import org.metaborg.core.MetaborgException;

/** Loads a language from a folder whose strategies.properties names its strategies. */
public class LanguageDiscoveryService {
  public ILanguageImpl languageFromDirectory(FileObject directory) throws MetaborgException {
    Properties strategies = new Properties();
    try (InputStream in = directory.resolveFile("strategies.properties").getContent().getInputStream()) {
      strategies.load(in);
    } catch (IOException e) {
      throw new MetaborgException("Cannot load the language at " + directory, e);
    }
    Map<String, String> classNames = Maps.fromProperties(strategies);
    ILanguageComponent component = () -> classNames;
    return new ILanguageImpl() {
      @Override
      public Iterable<FileObject> locations() {
        return ImmutableList.of(directory);
      }

      @Override
      public Iterable<ILanguageComponent> components() {
        return ImmutableList.of(component);
      }
    };
  }
}
