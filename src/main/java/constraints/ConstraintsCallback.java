/*
 * Receives batches of work ids from ConstraintController.updateCallback, either all constrained or
 * those now free.
 */
package constraints;

import java.util.List;

/** Hears when tracked work becomes free to run or constrained again. */
public interface ConstraintsCallback {
    void onAllConstraintsMet(List<String> workSpecIds);

    void onAllConstraintsNotMet(List<String> workSpecIds);
}
