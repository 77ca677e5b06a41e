/*
 * Declares the callbacks that pass results, mostly strings, to an Android Handler. Each method
 * takes the target Handler plus the payload, so the implementor decides how the payload is wrapped
 * and delivered to that Handler's thread.
 */
package com.rallerel.callback;

import android.os.Handler;

public interface CallInterface {
	
   void lastVersionCallback(Handler myHandler , String msgData);
   
   void addDataCallback(Handler myHandler , String msgData);
   
   void registerCallback(Handler myHandler , String msgData);
    
   void loginCallback(Handler myHandler , String msgData);
   
   /**
    * Unlike the others, this callback carries an int instead of a string payload.
    */
   void lanLoginCallback(Handler myHandler , int type);
    
   void sendUserCodeback(Handler myHandler , String msgData);
   
   void bindingDevNumCallback(Handler myHandler , String msgData);

   /**
    * This callback carries an extra int position alongside the string payload.
    */
   void unBindingDevNumCallback(Handler myHandler , String msgData , int position);
    
   void uploadFileCallback(Handler myHandler , String msgData);
    
   void getDeviceUseTimeDataCallback(Handler myHandler , String msgData);
   
   void userResetCallback(Handler myHandler , String msgData);
   
   void userGetNewPasswordCallback(Handler myHandler , String msgData);
   
   void getDefiniteTimeDataCallback(Handler myHandler , String msgData);
   
   void setDefiniteTimeDataCallback(Handler myHandler , String msgData);
   
   void setDefiniteTimeEnableDataCallback(Handler myHandler , String msgData);
   
   void setOrRemoveUserMobileIdCallback(Handler myHandler , String msgData);
}
