/*
 * Six member roles; ordinal() follows this order, SUPER_MANAGER being 0.
 */
package com.velvovik.library.data;

public enum MemberRole {
    SUPER_MANAGER, //超级管理员
    MANAGER,
    EDITOR,
    BOOKER,
    VIEWER,
    PREVIEWER;
}
