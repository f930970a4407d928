// Stand-in for the image file selector library's ErrorResult: why no image was delivered.
package com.sw926.imagefileselector;

public enum ErrorResult {
    permissionDenied, canceled, error
}
