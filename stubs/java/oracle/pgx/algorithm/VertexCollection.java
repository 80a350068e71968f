/* Stand-in for the algorithm API that graph algorithms are written against: declarations only, for compiling; never run. */
package oracle.pgx.algorithm;

import java.util.function.Consumer;

public interface VertexCollection {
  void forEach(Consumer<PgxVertex> action);
}
