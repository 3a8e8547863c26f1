// Stand-in for Stepstone's Android stepper VerificationError: the library is not served by any registry reachable here.
package com.stepstone.stepper;

/** Why a step cannot be left yet. */
public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
