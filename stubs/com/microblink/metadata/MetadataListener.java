/*
 * Stand-in for com.microblink.metadata.MetadataListener of the Microblink BlinkID SDK (closed, not
 * served): receives metadata while scanning.
 */
package com.microblink.metadata;

public interface MetadataListener {
    void onMetadataAvailable(Metadata metadata);
}
