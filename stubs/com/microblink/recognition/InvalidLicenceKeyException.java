/*
 * Stand-in for com.microblink.recognition.InvalidLicenceKeyException of the Microblink BlinkID SDK
 * (closed, not served): thrown when a licence key is refused.
 */
package com.microblink.recognition;

public class InvalidLicenceKeyException extends Exception {
    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
