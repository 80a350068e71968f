/* Stand-in for the algorithm API that graph algorithms are written against: declarations only, for compiling; never run. */
package oracle.pgx.algorithm;

public interface PgxVertex {
  VertexCollection getOutNeighbors();

  VertexCollection getInNeighbors();

  long getOutDegree();

  long getInDegree();
}
