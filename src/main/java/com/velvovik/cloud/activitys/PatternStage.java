/*
 * States of the pattern screen's main button, held in LockPatternActivity.buttonCommand.
 */
package com.velvovik.cloud.activitys;

enum PatternStage {
    CONTINUE,
    FORGOT_PATTERN,
    DONE
}
