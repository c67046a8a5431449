/*
 * Stand-in for com.microblink.detectors.document.DocumentSpecificationPreset of the Microblink
 * BlinkID SDK (closed, not served): the shape of document a detector looks for.
 */
package com.microblink.detectors.document;

public enum DocumentSpecificationPreset {
    DOCUMENT_SPECIFICATION_PRESET_ID1_CARD
}
