package com.selvavio.keyboard.interfaces;

import com.selvavio.keyboard.model.dto.Emoji;

import java.io.File;

/**
 * This interface is to response a emoji with the downloaded file of the emoji (onSuccessEmoji)
 * or if there is an error (onFailure)
 */
public interface EmojiCallBack {
    /**
     * The file is the copy stored under the Emojis folder in app storage.
     */
    public void onSuccessEmoji(File file, Emoji emoji);
    public void onFailure();
}
