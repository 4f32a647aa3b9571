/*
 * Receives the downloaded image file once a download succeeds.
 */
package com.selvavio.keyboard.interfaces;

import java.io.File;

public interface ImageCallback {
    public void onSuccessImage(File file);
}
