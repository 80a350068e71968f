/* Stand-in for the algorithm API that graph algorithms are written against: declarations only, for compiling; never run. */
package oracle.pgx.algorithm;

public interface VertexProperty<T> {
  T get(PgxVertex vertex);

  void set(PgxVertex vertex, T value);

  void setAll(T value);
}
