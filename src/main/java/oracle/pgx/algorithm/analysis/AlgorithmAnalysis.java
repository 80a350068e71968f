/*
 * Runs the "analyze" Stratego strategy on a Java term and turns the list it returns into error
 * messages. analyzeJavaTerm invokes the strategy and then maps each list element through
 * createMessage. createMessage expects a tuple of a position term and a message string. Every
 * message it builds has ERROR severity. An empty list yields an empty result.
 */
package oracle.pgx.algorithm.analysis;

import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import oracle.pgx.algorithm.message.Message;

import org.metaborg.core.MetaborgException;
import org.metaborg.core.messages.MessageSeverity;
import org.metaborg.spoofax.core.stratego.IStrategoCommon;
import org.spoofax.interpreter.terms.IStrategoList;
import org.spoofax.interpreter.terms.IStrategoString;
import org.spoofax.interpreter.terms.IStrategoTerm;
import org.spoofax.interpreter.terms.IStrategoTuple;
import org.strategoxt.HybridInterpreter;

/**
 * Utility class for executing algorithm analysis on java terms.
 */
public class AlgorithmAnalysis {
    private static final String JAVAGM_ANALYZE_STRATEGY = "analyze";

    private final IStrategoCommon strategoCommon;

    public AlgorithmAnalysis(IStrategoCommon strategoCommon) {
        this.strategoCommon = strategoCommon;
    }

    public Iterable<Message> analyzeJavaTerm(HybridInterpreter interpreter,
            IStrategoTerm javaTerm) throws MetaborgException {
        // The strategy result is cast straight to a list, so a non-list result fails here with a
        // ClassCastException.
        IStrategoTerm result = strategoCommon.invoke(interpreter, javaTerm,
                JAVAGM_ANALYZE_STRATEGY);
        IStrategoList messages = (IStrategoList) result;
        // @formatter:off
        return StreamSupport.stream(messages.spliterator(), false)
                            .map(this::createMessage)
                            .collect(Collectors.toList());
        // @formatter:on
    }

    /**
     * The elements are collected into a list right away, so a malformed element throws during
     * analyzeJavaTerm and not later during iteration.
     */
    protected Message createMessage(IStrategoTerm term) {
        if (!(term instanceof IStrategoTuple)) {
            throw new AlgorithmAnalysisException("Cannot transform Stratego term to Java object.");
        }
        IStrategoTuple tuple = (IStrategoTuple) term;
        IStrategoTerm position = tuple.get(0);
        // Element 1 must be a Stratego string, or the cast fails. Element 0 is kept as the
        // message's position term.
        String message = ((IStrategoString) tuple.get(1)).stringValue();
        return new Message(MessageSeverity.ERROR, position, message);
    }
}
