/*
 * Computes PageRank: every vertex starts at 1/n, then each pass sets a vertex's rank to (1 -
 * damp)/n plus damp times the sum of rank/out-degree over its in-neighbors, summing the absolute
 * changes into diff until diff is at most tol or maxIterCount passes have run.
 */
import oracle.pgx.algorithm.PgxGraph;
import oracle.pgx.algorithm.Scalar;
import oracle.pgx.algorithm.VertexProperty;
import oracle.pgx.algorithm.annotations.GraphAlgorithm;
import oracle.pgx.algorithm.annotations.Out;

@GraphAlgorithm
public class PageRank {
  public void pagerank(PgxGraph g, double tol, double damp, int maxIterCount,
      @Out VertexProperty<Double> rank) {
    Scalar<Double> diff = Scalar.create();
    int cnt = 0;
    double n = g.getNumVertices();
    rank.setAll(1 / n);
    // The do-while always runs at least one pass, even when maxIterCount is 0 or less.
    do {
      diff.set(0.0);
      g.getVertices().forEach(t -> {
        Scalar<Double> sum = Scalar.create(0.0);
        t.getInNeighbors().forEach(w -> sum.reduceAdd(rank.get(w) / w.getOutDegree()));
        double val = (1 - damp) / n + damp * sum.get();
        diff.reduceAdd(Math.abs(val - rank.get(t)));
        rank.set(t, val);
      });
      cnt++;
    } while (diff.get() > tol && cnt < maxIterCount);
  }
}
