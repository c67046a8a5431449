/*
 * Stand-in for the torch callback of the Microblink BlinkID SDK (closed, not served; the project
 * only writes it as a lambda): the outcome of a camera operation such as switching the torch.
 */
package com.microblink.hardware;

public interface SuccessCallback {
    void onOperationDone(boolean success);
}
