/*
 * Lets the user edit one weekday's heating schedule of up to six time slots, each holding a start
 * time and a target temperature. The schedule arrays come from the device's week data for the day
 * passed in the intent, and the screen writes into those arrays directly. Tapping a start time
 * opens an action sheet that either shows a time picker or clears the slot. Tapping a temperature
 * shows a number picker. A confirm button copies the picker value into the slot recorded in
 * curChooseID. The help button sorts the slots by time, rejects duplicate times, and finishes with
 * RESULT_OK.
 */
package com.zennora.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.android.picker.NumPicker;
import com.ai.android.picker.NumberPicker;
import com.ai.android.picker.TimePicker;
import com.rallerel.datacenter.DeviceData;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.WeekTimeData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.Calendar;
import java.util.Vector;

/**
 * 设定每时段温度
 * @name ShowWeekTimeDetialActivity.java
 */
public class ShowWeekTimeDetialActivity  extends Activity implements View.OnClickListener{
	
	  /**
	   * Set to this activity in onCreate and used as the Context inside anonymous listeners and
	   * dialogs.
	   */
	  private ShowWeekTimeDetialActivity instance=null;
	  
	  private DeviceData dData;
	  /**
	   * Indexed by day, using the "day" extra.
	   */
	  private Vector<WeekTimeData> weekDataVec;
	  /**
	   * text[i] shows the start time of slot i+1, because slot 0's start time cannot be edited.
	   * offtext[i] shows the temperature of slot i.
	   */
	  private TextView[] text=new TextView[5];
      private TextView[] offtext=new TextView[6];
      private DeviceInfo devInfo=null;
      
      private int day;
      /**
       * The three arrays are parallel and indexed by slot. An hour of 24 marks an unused slot
       * shown as "--". A temperature of 34 is shown as OFF.
       */
      private int [] curHour;//当前字段的时分，day是当前的天
      private int [] curMinute;
      private int [] curTemperature;
      
	  private TextView currentTextView;//用户当前用于选择的textview
      /**
       * The time path stores id+1 here, while the temperature path stores the offtext index
       * directly. The same field therefore indexes curHour/curMinute or curTemperature, depending
       * on which confirm button is pressed next.
       */
      private int curChooseID;         //用户当前选择的是第几个段落
      private RelativeLayout pickLayout=null;
      private RelativeLayout pickLayout1=null;
      private LinearLayout showLayout=null;
      
      private final String offStr="OFF";
      
      private NumPicker numPicker;
      private TimePicker timePicker;
      private final int SET_THERMOSTAT=11;
      
      
      
      @Override
      protected void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);

	         requestWindowFeature(Window.FEATURE_NO_TITLE);
	         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	         setContentView(R.layout.weekdaytimeset);
	         
	         instance=this;
	         // The intent extras must contain "devnum", and the device returned for it is
	         // dereferenced on the next line.
	         this.devInfo=Tools.getDevByDevNum(this.getIntent().getExtras().getString("devnum"));
	         this.dData=this.devInfo.deviceData;
	         
	         initUi(); 
      }
      
      public void initUi(){
    	  this.findViewById(R.id.timesettrue).setOnClickListener(this);
          this.findViewById(R.id.timesetfalse).setOnClickListener(this);

    	  this.findViewById(R.id.timesettrue1).setOnClickListener(this);
          this.findViewById(R.id.timesetfalse1).setOnClickListener(this);
         
          this.showLayout=(LinearLayout)this.findViewById(R.id.genjuxinghaoxianshi);
          // Model 8820L hides this layout; the save step also drops the last slot for this model.
          if(this.devInfo.devModel.equals("8820L")){
        	  this.showLayout.setVisibility(View.GONE);
          }
          else{
        	  this.showLayout.setVisibility(View.VISIBLE); 
          }
          
          this.timePicker = (TimePicker) findViewById(com.ai.android.picker.R.id.timePicker);
          this.timePicker.setVisibility(View.VISIBLE);
          // Pushes every wheel change into timePicker's calendar, so the hour and minute stay in
          // step with what the wheels show.
          this.timePicker.getHourPicker().setOnValueChangedListener(
             new NumberPicker.OnValueChangeListener() {

 	             @Override
 	             public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
 		                          timePicker.setCalendar(Calendar.HOUR, newVal); 
 	             }
             });
          this.timePicker.getMinPicker().setOnValueChangedListener(
 	            new NumberPicker.OnValueChangeListener() {
 		            
 		            @Override
 		            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
 			           timePicker.setCalendar(Calendar.MINUTE, newVal);
 		            }
             });   
          
          this.numPicker=(NumPicker)this.findViewById(R.id.timePicker1);
          // 34 is the top of the range, and the code displays it as OFF instead of a temperature.
          this.numPicker.setMinValue(8);
          this.numPicker.setMaxValue(34);
          // The listener does nothing; the value is read only when timesettrue1 is pressed.
          this.numPicker.getHourPicker().setOnValueChangedListener(
        	new NumberPicker.OnValueChangeListener() {

 	             @Override
 	             public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
 	             }
             });

            this.pickLayout=(RelativeLayout)this.findViewById(R.id.pickerlayout);
            this.pickLayout1=(RelativeLayout)this.findViewById(R.id.pickerlayout1);
        
            //日期数据
            Intent intent=this.getIntent();
            // If the extra is missing, the field's current value of 0 is used.
            this.day=intent.getIntExtra("day", this.day);
            this.weekDataVec=this.dData.getWeekTimeDataVec();
        
            // The day must be a valid index into weekDataVec, otherwise get throws.
            WeekTimeData timedata=this.weekDataVec.get(this.day);
            this.curHour=timedata.getHourArr();
            this.curMinute=timedata.getMinuteArr();
            this.curTemperature=timedata.getTemperatureArr();
         

            TextView titleName=(TextView)findViewById(R.id.titlename);
            titleName.setText(this.getString(R.string.cstr60)+Tools.getXQStr(this.day));
         
            //开始时间设置
            TextView tview=(TextView)findViewById(R.id.time1txtview);
            // The first slot's start time is fixed, so tapping it only shows a message.
            tview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
                       Tools.showToast(instance, getString(R.string.bc138), Toast.LENGTH_SHORT);
				}
			});
         
            this.text[0]=(TextView)findViewById(R.id.time2txtview);
            this.text[1]=(TextView)findViewById(R.id.time3txtview);
            this.text[2]=(TextView)findViewById(R.id.time4txtview);
            this.text[3]=(TextView)findViewById(R.id.time5txtview);
            this.text[4]=(TextView)findViewById(R.id.time6txtview);
     
            int len=this.text.length;
            for(int i=0;i<len;i++){
    	           final int id=i;
    	           // Passes i+1 so that text[0] shows slot 1, e.g. hour 6 and minute 30 give
    	           // "06:30".
    	           this.text[i].setText(this.getNewStr(i+1));
    	           this.text[i].setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
					  
				    	  setLayoutViewShow();
		        	      // Any open picker is closed before the sheet appears.
		        	      setMsgDialog(id);	        
				        }
			          });
           }
     
           //对应时段的温度，offtext[0]对应curTemperature[0]的温度
           this.offtext[0]=(TextView)findViewById(R.id.thermostat1txtview);
           this.offtext[0].setOnClickListener(this);

           this.offtext[1]=(TextView)findViewById(R.id.thermostat2txtview);
           this.offtext[1].setOnClickListener(this);
            
           this.offtext[2]=(TextView)findViewById(R.id.thermostat3txtview);
           this.offtext[2].setOnClickListener(this);
            
           this.offtext[3]=(TextView)findViewById(R.id.thermostat4txtview);
           this.offtext[3].setOnClickListener(this);

           this.offtext[4]=(TextView)findViewById(R.id.thermostat5txtview);
           this.offtext[4].setOnClickListener(this);

           this.offtext[5]=(TextView)findViewById(R.id.thermostat6txtview);
           this.offtext[5].setOnClickListener(this);
         
           len=this.offtext.length;
           // For example, a stored 34 becomes "OFF" and a stored 21 becomes "21℃".
           for(int i=0;i<len;i++){
        	    String tmeStr=String.valueOf(this.curTemperature[i]);
            	if(this.curTemperature[i]==34){
            		this.offtext[i].setText(offStr);
            	}
            	else{
            	    this.offtext[i].setText(tmeStr+"℃");
            	}
            }
         
            this.findViewById(R.id.help_btn).setOnClickListener(this);
            this.findViewById(R.id.commbackbtn).setOnClickListener(this); 
      }
      
      /**
       * The sheet cannot be dismissed by tapping outside it. One of its items must be chosen.
       */
      private void setMsgDialog(final int id) {	 		       
    		  new MyActionSheetDialog(instance)
		      .builder()
		      .setCancelable(false)
		      .setCanceledOnTouchOutside(false)
		      .addSheetItem(getString(R.string.bc148), MyActionSheetDialog.SheetItemColor.Blue,
				       new MyActionSheetDialog.OnSheetItemClickListener() {
					       @Override
					        public void onClick(int which) {					  
					        	// Records the target view and slot so that the timesettrue branch
					        	// of onClick knows where to write.
					        	currentTextView=text[id];
					        	curChooseID=id+1;
					        	pickLayout.setVisibility(View.VISIBLE);
					        }
				        })
		      .addSheetItem(getString(R.string.bc149), MyActionSheetDialog.SheetItemColor.Blue,
				    new MyActionSheetDialog.OnSheetItemClickListener() {
					    @Override
					    public void onClick(int which) {
			                    
						        // Only the time is cleared; the temperature stays. With hour 24
						        // and minute 0 the slot counts as 1440 minutes when sorting, which
						        // is later than any real time.
						        curHour[id+1]=24;//时设为24，显示为--
						        curMinute[id+1]=0;
						        text[id].setText("--");
					    }
				    })
		      .show();
      }
      
      
      /**
       * Zero-pads hour and minute, e.g. hour 7 and minute 5 give "07:05". Any slot with hour 24
       * returns "--" whatever its minute.
       */
      public String getNewStr(int id){
    	   int hour, minute;
     	   hour=this.curHour[id];
     	   minute=this.curMinute[id];
     	   
     	   String newStr;
     	   if(hour<10){
     		  newStr=String.valueOf(0)+String.valueOf(hour)+":"; 
     	   }
     	   else{
     		  newStr=String.valueOf(hour)+":"; 
     	   }
     	   if(minute<10){
    		  newStr+=String.valueOf(0)+String.valueOf(minute); 
    	   }
    	   else{
     		  newStr+=String.valueOf(minute); 
    	   } 
     	   
     	   
     	    if(hour==24){
     	    	newStr="--";
     	    }
     	   
     	   return newStr;
      }

      @Override
      public void onClick(View v) {
    	
    	  // Every click first hides both pickers, including clicks on the confirm buttons, which
    	  // read the picker values after hiding them.
    	  this.setLayoutViewShow();
    	  switch(v.getId()){
    	     case R.id.commbackbtn: //返回键
    		        this.commBack();
    		        break;
    		 case R.id.thermostat1txtview://对应时段的恒温器
    		        setThermostatNum(0);
    	            break;
    		 case R.id.thermostat2txtview://对应时段的恒温器
    		        setThermostatNum(1);
    	            break;
    		 case R.id.thermostat3txtview://对应时段的恒温器
    		        setThermostatNum(2);
    	            break;
    		 case R.id.thermostat4txtview://对应时段的恒温器
    		        setThermostatNum(3);
    	            break;
    		 case R.id.thermostat5txtview://对应时段的恒温器
    		        setThermostatNum(4);
    	            break;
    		 case R.id.thermostat6txtview://对应时段的恒温器
    		        setThermostatNum(5);
    	            break;
    	     case R.id.timesettrue: //确定时间--1时分选择
    	    	    // The slot and view used here come from the last "set time" choice in
    	    	    // setMsgDialog.
    	    	    this.curHour[curChooseID]=this.timePicker.getHour(); 
    	    	    this.curMinute[curChooseID]=this.timePicker.getMinute();
    	    		this.currentTextView.setText(this.getNewStr(curChooseID));
    	            break;
    	     case R.id.timesettrue1: //确定时间--1温度选择
	    	        // Values of 34 or more are stored as they are but displayed as OFF.
	    	        this.curTemperature[curChooseID]=this.numPicker.getHour();
	    	        if ( this.numPicker.getHour()>=34){
	    	        	this.offtext[curChooseID].setText(offStr);
	    	        }
	    	        else{
	    	           this.offtext[curChooseID].setText(String.valueOf(this.numPicker.getHour())+"℃");
	    	        }
    	            break; 
    	     case R.id.help_btn: //排序后保存并返回
    	    	        // Sorts the slots by start time in minutes (hour*60+minute) before saving.
    	    	        int len=this.curHour.length;
    	    	    	if(this.devInfo.devModel.equals("8820L")){//8820L，舍去最后一个时段
    	    	    		len=this.curHour.length-1;
    	    	    	}
    		            // A compare-and-exchange sort: after pass i, position i holds the earliest
    		            // remaining time. For example, 08:00 (480) at i and 06:30 (390) at j are
    		            // swapped.
    		            for(int i=0;i<len-1;i++){//按时分排序
    	    	            for(int j=i+1;j<len;j++){
    	    	            	int icHour=this.curHour[i];
    	    	            	int icMinute=this.curMinute[i];
    	    	            	final int iTimeCount=icHour*60+icMinute;

    	    	            	int jcHour=this.curHour[j];
    	    	            	int jcMinute=this.curMinute[j];
    	    	            	final int jTimeCount=jcHour*60+jcMinute;
    	    	                             		
    	    	            	// Two empty slots are left in place, so they are never reported as
    	    	            	// duplicates of each other.
    	    	            	if((icHour==24)&&(jcHour==24)){//两个时段的小时数都为24，即--就跳过其中的任何一个时段

    	    	            	}
    	    	            	else{
    	    	            	
    	    	            	    // Two slots with the same time stop the save with a message,
    	    	            	    // and the activity stays open.
    	    	            	    if(iTimeCount==jTimeCount){
    	    	            	    	Tools.showToast(instance,
      	    	            				getString(R.string.bc150)+(i+1)+getString(R.string.bc150)+(j+1)+getString(R.string.bc151), Toast.LENGTH_LONG);
    	    	            	    	return;
    	    	            	    }
    	    	            	
    	    	            	    else if(iTimeCount>jTimeCount){//交换
    	    	            		    int tempH;
    	    	            	    	int tempM;
    	    	            	    	int tempT;
    	    	            		
    	    	           	            tempH=this.curHour[i];
    	    	           	            tempM=this.curMinute[i];
    	    	           	            tempT=this.curTemperature[i];
    	    	           	        
    	    	           	            this.curHour[i]=this.curHour[j];
    	    	           	            this.curMinute[i]=this.curMinute[j];
    	    	           	            this.curTemperature[i]=this.curTemperature[j];
    	    	           	        
    	    	           	            this.curHour[j]=tempH;
    	    	           	            this.curMinute[j]=tempM;
    	    	           	            this.curTemperature[j]=tempT;
    	    	            	    }
    	    	            	}
    	    	            }
    	                }
		            
		            Tools.showToast(this.instance, this.instance.getString(R.string.cstr99), Toast.LENGTH_LONG);
		            // The result carries no data, so the caller must read the edited schedule from
		            // the device data.
		            this.setResult(RESULT_OK);
		            this.finish();
    	    	    break;
    	     default: break;
    	  }
      }
      
      /**
       * Asks for confirmation before leaving. The positive button finishes without calling
       * setResult, and the negative button only closes the dialog. Nothing happens while
       * Tools.mSVProgressHUD is not null.
       */
      private void commBack() {
			if (Tools.mSVProgressHUD == null) {
				new MyAlertDialog(instance)
						.builder()
						.setTitle(this.getString(R.string.bc314))
						.setMsg(this.getString(R.string.bc315))
						.setCancelable(false)	
						.setNegativeButton(instance.getString(R.string.bc44),
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {

									}
								})
						.setPositiveButton(instance.getString(R.string.bc43),
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										finish();
									}
								}).show();
			}
	  }

      /**
       * Hides whichever picker layout is showing.
       */
      private void setLayoutViewShow(){
    	   if(this.pickLayout.getVisibility()==View.VISIBLE){
    		   this.pickLayout.setVisibility(View.GONE);
    	   }
    	   if(this.pickLayout1.getVisibility()==View.VISIBLE){
    		   this.pickLayout1.setVisibility(View.GONE);
    	   }
      }     
      
      /**
       * A temperature can be set only for a slot that has a start time; an empty slot (hour 24)
       * gets a message instead.
       */
      private void setThermostatNum(int id){
    	   if(this.curHour[id]!=24){
    	      this.curChooseID=id;
    	      this.pickLayout1.setVisibility(View.VISIBLE);
    	   }
    	   else{
    		  Tools.showToast(this, this.getString(R.string.bc152), Toast.LENGTH_SHORT);
    	   }
      }
      
      /**
       * Handles a SET_THERMOSTAT result whose extras carry "position" (an offtext index) and
       * "thermostat". It uses the same rule as the picker: 34 or more is shown as OFF.
       */
      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 	         super.onActivityResult(requestCode, resultCode, data);
	   
	         if(resultCode==RESULT_OK){
                 switch(requestCode){
	                  case SET_THERMOSTAT://对应于每时段设定温度
	   	                 Bundle bundle = data.getExtras();
	                     int position=bundle.getInt("position");
	   	                 int tempValue=bundle.getInt("thermostat");
	   	                 
	   	                 this.curTemperature[position]=tempValue;
	                     if(tempValue>=34){
	   	                     this.offtext[position].setText(offStr);
	                     }
	                     else{
	                         this.offtext[position].setText(tempValue+"℃");
	                     }
	   	                 break;
                 }
	         }
      }
      
      /**
       * The first press of back or home asks for confirmation and consumes the key. Repeated
       * presses fall through to the default handling.
       */
      @Override
      public boolean onKeyDown(int keyCoder, KeyEvent event) {
    	  switch (keyCoder) {
    		     case KeyEvent.KEYCODE_BACK:
    		     case KeyEvent.KEYCODE_HOME:
    		              if (event.getRepeatCount() == 0) {
    				          this.commBack();
    				          return true;
    		              }
    		     default:
    		    	      return super.onKeyDown(keyCoder, event);
    	  }
      }
      
}
