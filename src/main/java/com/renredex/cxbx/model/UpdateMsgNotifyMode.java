/*
 * Wraps one int notification mode; the code gives no meaning to particular values.
 */
package com.renredex.cxbx.model;

/**
 * 用于更新讨论组的消息通知模式
 *
 */
public class UpdateMsgNotifyMode {

	private int msgNotifyMode;
	
	public int getMsgNotifyMode() {
		return msgNotifyMode;
	}

	public void setMsgNotifyMode(int msgNotifyMode) {
		this.msgNotifyMode = msgNotifyMode;
	}
	
	
}
