/*
 * Immutable holder pairing a severity and message text with the Stratego term the message refers
 * to. GreenMarlTaskListener uses that term to find the Java tree where the diagnostic is reported.
 */
package oracle.pgx.algorithm.message;

import org.metaborg.core.messages.MessageSeverity;
import org.spoofax.interpreter.terms.IStrategoTerm;

public class Message {
    protected final MessageSeverity severity;
    protected final IStrategoTerm ast;
    protected final String message;

    public Message(MessageSeverity severity, IStrategoTerm ast , String message){
        this.severity = severity;
        this.ast = ast;
        this.message = message;
    }

    public MessageSeverity severity() {
        return severity;
    }

    public IStrategoTerm ast() {
        return ast;
    }

    public String message() {
        return message;
    }
}
