/*
 * Stand-in for com.microblink.util.CameraPermissionManager of the Microblink BlinkID SDK (closed,
 * not served): the project only declares a field of this type.
 */
package com.microblink.util;

public class CameraPermissionManager {
}
