/*
 * Facebook share outcome, answered once per share with a short message.
 */
package com.jallaren.interfaces;

public interface JallaRenShareCallBack {
	void onShareSuccess(String msg);
	void onShareFail(String msg);
}
