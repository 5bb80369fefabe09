/*
 * Callback without arguments, fired by CallbackHandler on message code 2.
 */
package com.velvovik.library.net;

/**
 * 定义完成的回调
 */
public interface CompleteListener {

	void onComplete();
}
