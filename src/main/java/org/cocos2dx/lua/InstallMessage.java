/*
 * A plain holder whose package-private fields are read directly; neither value is checked.
 */
package org.cocos2dx.lua;

import android.content.Context;

/**
 * PackageSelfUpdate 交给主线程显示的安装确认：安装包路径和显示对话框的 context
 */
class InstallMessage {
	String message;
	Context context;

	InstallMessage(String message, Context context) {
		this.message = message;
		this.context = context;
	}
}
