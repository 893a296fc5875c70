/*
 * Stand-in for the Pandora SDK's GL renderer (org.prirovio.lib.PandoraRenderer), whose handlers pass keyboard
 * text, life cycle and screen size to the SDK's native side. It keeps the text field's content as the native
 * side would (insert appends, delete-backward drops the last character), the resumed state and the size.
 */
package org.prirovio.lib;

public class PandoraRenderer {
    private final StringBuilder contentText = new StringBuilder();
    private boolean resumed = false;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public synchronized String getContentText() {
        return contentText.toString();
    }

    public synchronized void handleInsertText(String text) {
        contentText.append(text);
    }

    public synchronized void handleDeleteBackward() {
        if (contentText.length() > 0) {
            contentText.deleteCharAt(contentText.length() - 1);
        }
    }

    public synchronized void handleOnResume() {
        resumed = true;
    }

    public synchronized void handleOnPause() {
        resumed = false;
    }

    public synchronized boolean isResumed() {
        return resumed;
    }

    public synchronized void setScreenWidthAndHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public synchronized int getScreenWidth() {
        return screenWidth;
    }

    public synchronized int getScreenHeight() {
        return screenHeight;
    }
}
