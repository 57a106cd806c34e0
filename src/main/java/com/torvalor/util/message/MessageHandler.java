package com.torvalor.util.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Builds a Message for a Handler: its data Bundle holds "action" and the values put here.
 */
public class MessageHandler {
	private Handler handler;
	private Bundle data = new Bundle();

	public MessageHandler(Handler handler, int action) {
		this.handler = handler;
		data.putInt("action", action);
	}
	public void putInt(String key, int value) {
		data.putInt(key, value);
	}
	public void putString(String key, String value) {
		data.putString(key, value);
	}
	public void sendMessage() {
		Message message = handler.obtainMessage();
		message.setData(data);
		handler.sendMessage(message);
	}
}
