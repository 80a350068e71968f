/*
 * Unchecked exception that createMessage throws for a non-tuple analysis result.
 */
package oracle.pgx.algorithm.analysis;

public class AlgorithmAnalysisException extends RuntimeException {
    public AlgorithmAnalysisException(String message) {
        super(message);
    }
}
