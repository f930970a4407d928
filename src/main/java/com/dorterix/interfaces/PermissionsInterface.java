/*
 * Callback for the outcome of a permission request; a denial also carries a never-ask flag.
 */
package com.dorterix.interfaces;

public interface PermissionsInterface {
    void onPermissionsGranted();

    void onPermissionsDenied(boolean neverAsk);
}
