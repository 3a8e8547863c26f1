// Stand-in for Stepstone's Android stepper Step: the library is not served by any registry reachable here.
package com.stepstone.stepper;

/** One page of a stepper. */
public interface Step {

    /** Returns null when the user may go on, or the reason why not. */
    VerificationError verifyStep();

    /** Called when this step becomes the shown one. */
    void onSelected();

    /** Called with the error verifyStep returned. */
    void onError(VerificationError error);
}
