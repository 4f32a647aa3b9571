package com.selvavio.keyboard.interfaces;

import com.selvavio.keyboard.model.dto.Emoji;

/**
 * This interface is to get the emoji that was clicked from a view to another.
 */
public interface EmojiClickedCallBack {
    public void onEmojiClicked(Emoji emoji);
}
