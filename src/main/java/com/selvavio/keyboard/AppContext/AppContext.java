package com.selvavio.keyboard.AppContext;

/**
 * State shared by the keyboard's service and its adapters for the life of the process.
 */
public class AppContext {

    private static AppContext instance;

    /**
     * Emojis in one row of a tab's page. The service sets 7 in landscape and 5 in portrait each
     * time it creates its input view, before the pages are built.
     */
    public int numberOfEmojisPerRow = 5;
    /**
     * Pager index of the tab on screen, set by the service when a page is selected.
     */
    public int currentPage = 0;

    private String textToShare = "Prueba el teclado de emojis: envía stickers desde cualquier app.";

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Text that the share button types into the editor.
     */
    public String getTextToShare() {
        return textToShare;
    }
}
