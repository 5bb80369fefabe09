package com.velvovik.cloud.camera;

/**
 * Optional camera features.
 */
class FeatureFlags
{
    /**
     * Follow the continuous-picture focus moves (Camera.AutoFocusMoveCallback, API 16). Off:
     * the activity never selects that focus mode itself.
     */
    static boolean continuousFocus = false;
}
