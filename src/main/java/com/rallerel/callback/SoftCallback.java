/*
 * Implements each callback by wrapping its payload in a new Message and posting it with
 * Handler.sendMessage, so the Handler's thread receives it and can switch on Message.what. String
 * payloads go in obj and int payloads in arg1. The public int constants are the what codes that a
 * receiving Handler compares against.
 */
package com.rallerel.callback;

import android.os.Handler;
import android.os.Message;

public class SoftCallback implements CallInterface {
	
	public final static int LOGIN_MSG_STATE = 1;
	public final static int LAN_LOGIN_MSG_STATE = 3;
	public final static int SEND_USER_CODE_TO_WEB = 4;
	public final static int USER_REGISTER_TO_WEB = 5;
	public final static int BINDING_DEVICE_NUMBER = 6;
	public final static int UNBINDING_DEVICE_NUMBER = 7;
	public final static int UPLOAD_FILE = 8;
	public final static int GET_DEVICE_USE_TIME = 9;
	public final static int USER_RESET = 10;
	public final static int GET_NEW_PASSWORD = 11;
	public final static int GET_DEFINITE_TIME = 12;
	public final static int SET_DEFINITE_TIME = 13;
	public final static int GET_LAST_VERSION = 14;
	public final static int GET_DEFINITE_ENABLE = 15;
	public final static int SET_OR_REMOVE_UUID = 16;
	/**
	 * Holds only the Message most recently built. Every method assigns a new one before filling
	 * it, because a Message handed to sendMessage belongs to the queue and must not be reused.
	 */
	private Message msg = null;

	@Override
	public void lastVersionCallback(Handler myHandler , String msgData) {
		msg = new Message();
		msg.what = GET_LAST_VERSION;
		msg.obj = msgData;
		// A null Handler throws NullPointerException here, and the boolean result of sendMessage
		// is not checked.
		myHandler.sendMessage(msg);		
	}

	@Override
	public void addDataCallback(Handler myHandler , String msgData) {
		// No what is set, so the Handler receives the default of 0, a value that none of the
		// constants above uses.
		msg = new Message();
		msg.obj = msgData;
		myHandler.sendMessage(msg);			
	}

	@Override
	public void registerCallback(Handler myHandler , String msgData) {
		msg = new Message();
		msg.what = USER_REGISTER_TO_WEB;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void loginCallback(Handler myHandler , String msgData) {
		msg = new Message();
		msg.what = LOGIN_MSG_STATE;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void lanLoginCallback(Handler myHandler, int type) {
		msg = new Message();
		msg.what = LAN_LOGIN_MSG_STATE;
		// The int goes in arg1 and obj stays null, so the Handler must read msg.arg1 here.
		msg.arg1 = type;
		myHandler.sendMessage(msg);
	}

	@Override
	public void sendUserCodeback(Handler myHandler , String msgData){
		msg = new Message();
		msg.what = SEND_USER_CODE_TO_WEB;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void bindingDevNumCallback(Handler myHandler , String msgData){
		msg = new Message();
		msg.what = BINDING_DEVICE_NUMBER;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void unBindingDevNumCallback(Handler myHandler , String msgData , int position){
		msg = new Message();
		msg.what = UNBINDING_DEVICE_NUMBER;
		msg.obj = msgData;
		// Both fields are filled, the string in obj and the position in arg1, so one message
		// carries both.
		msg.arg1 = position;
		myHandler.sendMessage(msg);
	}

	@Override
	public void uploadFileCallback(Handler myHandler , String msgData){
		msg = new Message();
		msg.what = UPLOAD_FILE;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void getDeviceUseTimeDataCallback(Handler myHandler , String msgData){
		msg = new Message();
		msg.what = GET_DEVICE_USE_TIME;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void userResetCallback(Handler myHandler , String msgData){
		msg = new Message();
		msg.what = USER_RESET;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void userGetNewPasswordCallback(Handler myHandler, String msgData) {
		msg = new Message();
		msg.what = GET_NEW_PASSWORD;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}
	
	@Override
	public void getDefiniteTimeDataCallback(Handler myHandler, String msgData) {
		msg = new Message();
		msg.what = GET_DEFINITE_TIME;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void setDefiniteTimeDataCallback(Handler myHandler, String msgData) {
		msg = new Message();
		msg.what = SET_DEFINITE_TIME;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void setDefiniteTimeEnableDataCallback(Handler myHandler,String msgData) {
		msg = new Message();
		// Posts with the GET_DEFINITE_ENABLE code, so the Handler sees 15 for this callback.
		msg.what = GET_DEFINITE_ENABLE;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}

	@Override
	public void setOrRemoveUserMobileIdCallback(Handler myHandler, String msgData) {
		msg = new Message();
		msg.what = SET_OR_REMOVE_UUID;
		msg.obj = msgData;
		myHandler.sendMessage(msg);
	}
}
