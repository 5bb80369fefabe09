package com.velvovik.cloud.adapter;

/**
 * Receives text to append, such as a long-pressed member's name.
 */
public interface TextInsertListener {
    public void appendText(String text);
}
