/*
 * File-not-found exception whose text depends on its code. Code 101 gives the file-not-exist
 * string, and any other code falls back to BaseException's generic unknown-exception text.
 */
package com.velvovik.library.exception;

import android.content.Context;

import com.velvovik.library.StringRes;

/**
 * 文件不存在异常
 */
public class FileNotExistException extends BaseException {
    public FileNotExistException(int code) {
        super(code);
    }

    @Override
    public String getErrorMessage() {
        String msg;
        Context context = getContext();
        switch (errorCode) {
            case 101:
                msg = context.getString(StringRes.tip_file_not_exist);
                break;
            default:
                msg = super.getErrorMessage();
        }

        return msg;
    }
}
