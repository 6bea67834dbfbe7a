/*
 * A plain holder whose package-private text field is read directly.
 */
package org.cocos2dx.lua;

/**
 * PackageSelfUpdate 交给主线程显示的提示
 */
class ToastMessage {
	String message;

	ToastMessage(String message) {
		this.message = message;
	}
}
