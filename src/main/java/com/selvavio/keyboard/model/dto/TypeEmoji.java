package com.selvavio.keyboard.model.dto;

/**
 * Types of emojis.
 *
 * IMAGE : PNG or JPG ...
 * GIF : Image Gif.
 * OTHER : Others types.
 */
public enum TypeEmoji {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    GIF, IMAGE, OTHER
}
