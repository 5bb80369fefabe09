package com.velvovik.cloud.camera;

/**
 * Receives the shutter button's half-press (pressed state) and click.
 */
public interface ShutterButtonListener
{
    void onShutterClick(ShutterButton button);

    void onShutterHalfPress(ShutterButton button, boolean pressed);
}
