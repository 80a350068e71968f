package oracle.pgx.algorithm.util;

import com.sun.source.util.TaskEvent;
import com.sun.source.util.TaskListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to the taskstarted/finished phase and
 * only reacts on analyze events
 */
public abstract class PostAnalyzeTaskListener implements TaskListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(PostAnalyzeTaskListener.class);

  /**
   * Final so subclasses cannot react to starts, which are only traced.
   */
  @Override
  public final void started(TaskEvent event) {
    LOGGER.trace("Started {} on {}", event.getKind(), event.getSourceFile());
  }

  @Override
  public final void finished(TaskEvent event) {
    LOGGER.trace(
        "Finished {} on {} with type {}",
        event.getKind(),
        event.getSourceFile(),
        event.getTypeElement());
    // Only the end of the analyze phase triggers run; parse, enter and generate events are only
    // logged.
    if (event.getKind() == TaskEvent.Kind.ANALYZE) {
      run(event);
    }
  }

  /**
   * Will only be called on {@code finished} phases of a TaskEvent.
   * @param event TaskEvent
   */
  public abstract void run(TaskEvent event);
}
