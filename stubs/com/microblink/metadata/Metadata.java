/*
 * Stand-in for com.microblink.metadata.Metadata of the Microblink BlinkID SDK (closed, not
 * served): something the recognizer reports while it scans.
 */
package com.microblink.metadata;

public abstract class Metadata {
}
