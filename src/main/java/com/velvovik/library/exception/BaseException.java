/*
 * Checked exception that carries a numeric error code instead of a message. getErrorMessage
 * resolves localized text through the application context; here it is always the generic
 * unknown-exception string, which subclasses replace per code.
 */
package com.velvovik.library.exception;

import android.content.Context;

import com.velvovik.library.AppContext;
import com.velvovik.library.StringRes;

public class BaseException extends Exception {

    protected int errorCode;

    public BaseException(int errorCode){
        super("");
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return getContext().getString(StringRes.unknown_exception);
    }

    protected Context getContext(){
        return AppContext.getAppContext();
    }

}
