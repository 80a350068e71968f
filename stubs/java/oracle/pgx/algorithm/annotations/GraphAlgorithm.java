/* Stand-in for the algorithm API that graph algorithms are written against: declarations only, for compiling; never run. */
package oracle.pgx.algorithm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a class whose methods are translated to Green-Marl. */
@Target(ElementType.TYPE)
public @interface GraphAlgorithm {
}
