package com.belmeno.mgpa.downloader;

/**
 * What the first response told about the server: NONE before any answer.
 */
@NotProguard
public enum DetectResult {
    NONE,
    SUPPORT_RESUME,
    NON_SUPPORT_RESUME
}
