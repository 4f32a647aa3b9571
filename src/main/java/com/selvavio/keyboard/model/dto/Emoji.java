/*
 * Plain mutable data holder for one emoji entry: its kind, name, thumbnail and full-screen URLs, a
 * status flag, a resource name, a local path and a product id. The constructor fills every field
 * except the kind, and each field then has a matching getter and setter that performs no checks,
 * so nulls pass through unchanged.
 */
package com.selvavio.keyboard.model.dto;

public class Emoji {

    /**
     * Not assigned by the constructor, so getEmojiType returns null until setEmojiType is called.
     */
    private TypeEmoji emojiType;
    private String emojiName;
    private String emojiUrlThumbnails;
    private String emojiUrlFullScreen;
    private boolean emojiStatus;
    private String emojiResourceName;
    private String emojiLocalPath;
    private String appleProductId;


    /**
     * Takes seven arguments in field order, five of them Strings next to each other, so swapping
     * two String arguments still compiles; the kind is left null.
     */
    public Emoji(String emojiName, String emojiUrlThumbnails, String emojiUrlFullScreen, boolean emojiStatus, String emojiResourceName, String emojiLocalPath, String appleProductId) {
        this.emojiName = emojiName;
        this.emojiUrlThumbnails = emojiUrlThumbnails;
        this.emojiUrlFullScreen = emojiUrlFullScreen;
        this.emojiStatus = emojiStatus;
        this.emojiResourceName = emojiResourceName;
        this.emojiLocalPath = emojiLocalPath;
        this.appleProductId = appleProductId;
    }

    public void setEmojiName(String emojiName) {
        this.emojiName = emojiName;
    }

    public void setEmojiUrlThumbnails(String emojiUrlThumbnails) {
        this.emojiUrlThumbnails = emojiUrlThumbnails;
    }

    public void setEmojiUrlFullScreen(String emojiUrlFullScreen) {
        this.emojiUrlFullScreen = emojiUrlFullScreen;
    }

    public void setEmojiStatus(boolean emojiStatus) {
        this.emojiStatus = emojiStatus;
    }

    public void setEmojiType(TypeEmoji emojiType) {
        this.emojiType = emojiType;
    }

    public void setEmojiResourceName(String emojiResourceName) {
        this.emojiResourceName = emojiResourceName;
    }

    public void setEmojiLocalPath(String emojiLocalPath){
        this.emojiLocalPath = emojiLocalPath;
    }

    public void setAppleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    public String getEmojiName() {
        return emojiName;
    }

    public String getEmojiUrlThumbnails() {
        return emojiUrlThumbnails;
    }

    public String getEmojiUrlFullScreen() {
        return emojiUrlFullScreen;
    }

    /**
     * The boolean getter uses the is prefix, unlike every other getter here.
     */
    public boolean isEmojiStatus() {
        return emojiStatus;
    }

    public TypeEmoji getEmojiType() {
        return emojiType;
    }

    public String getEmojiResourceName() {
        return emojiResourceName;
    }

    public String getEmojiLocalPath(){
        return this.emojiLocalPath;
    }

    public String getAppleProductId(){
        return this.appleProductId;
    }


}
