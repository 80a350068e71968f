/* Stand-in for the algorithm API that graph algorithms are written against: declarations only, for compiling; never run. */
package oracle.pgx.algorithm;

public interface Scalar<T> {
  static <T> Scalar<T> create() {
    throw new UnsupportedOperationException("declaration only");
  }

  static <T> Scalar<T> create(T value) {
    throw new UnsupportedOperationException("declaration only");
  }

  T get();

  void set(T value);

  void reduceAdd(T value);
}
