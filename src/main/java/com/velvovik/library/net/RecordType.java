package com.velvovik.library.net;

/**
 * Kind of a RecordData, from its numeric type: a record from a member (a positive id) is a notice
 * that is shown as a notification; anything else is not.
 */
enum RecordType {
    NONE,
    MEMBER;

    static RecordType fromValue(int value) {
        return value > 0 ? MEMBER : NONE;
    }

    boolean isNotice() {
        return this == MEMBER;
    }
}
