/*
 * Shows the device models of one device type in a grid, with the type picked by the typeID extra
 * as an index into GlobalData.devsTypeInfoVec. Tapping a model's image opens one of two Wi-Fi
 * setup activities for a result, chosen by the model's oneShotConfigType. When that returns
 * RESULT_OK on request code 0, the activity passes DevKind, DevNum, DevType, position and its own
 * typeID back to its caller and finishes. The back button and the Back and Home keys finish it
 * only while Tools.mSVProgressHUD is null.
 */
package com.common.uiview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cu.wifi.LeXinWifiSetActivity;
import com.cu.wifi.LianShenDeWifiSetActivity;
import com.rallerel.datacenter.DevModelListInfo;
import com.rallerel.datacenter.DevsTypeInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;

public class AddDeviceSonGridViewActivity extends Activity implements View.OnClickListener{
	private DeviceAddGridView deviceGridView=null;
	private GridView gridView=null;
	private int typeID;
	private DevsTypeInfo devsTypeInfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_showdevicelist);
		
		TextView titleTxt = (TextView)findViewById(R.id.titletxt);
		Bundle bundle =  getIntent().getExtras();
		// The launching intent must carry extras; a missing typeID reads as 0.
		typeID=bundle.getInt("typeID");
		Tools.myLog("======typeID======"+typeID);
		// Must be set before the adapter is attached, since getCount and getView read it.
		devsTypeInfo=GlobalData.devsTypeInfoVec.get(typeID); 
		titleTxt.setText(devsTypeInfo.listTitleStr);
		
		findViewById(R.id.commbackbtn).setOnClickListener(this);
		
		deviceGridView = new DeviceAddGridView(this);
		gridView=(GridView)this.findViewById(R.id.deviceGridView);//获取gridview资源  
	    gridView.setAdapter(deviceGridView);//为GridView设置数据源
	    deviceGridView.notifyDataSetChanged();
	    initGridViewListener();
	}
	
	
	private void initGridViewListener()
	{	
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK){
			switch (requestCode) {
			case 0:
				// Request code 0 is the only one used, by changeActivity below.
				Bundle bundle = data.getExtras();
				Intent result = new Intent();
				result.putExtra("DevKind", bundle.getString("DevKind"));
		        result.putExtra("DevNum", bundle.getString("DevNum"));
		        result.putExtra("DevType", bundle.getString("DevType"));
		        result.putExtra("position", bundle.getInt("position"));
		        result.putExtra("typeID", typeID);
		        setResult(RESULT_OK,result);
				AddDeviceSonGridViewActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commbackbtn:
			commonBack();
		    break;
		default:
			break;
		}
	}
	
	private void commonBack(){
		// While the progress indicator exists, leaving is blocked and the press is still consumed.
		if(Tools.mSVProgressHUD == null){
			AddDeviceSonGridViewActivity.this.finish();
		}
	
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the first press is handled; key repeats go to the default handling.
		if((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0)
		{
			commonBack();
	        return true;
	    }else{
	    	return super.onKeyDown(keyCoder, event);
	    }
	}  
	
	class DeviceAddGridView extends BaseAdapter{
		private Activity context=null;
		
		public DeviceAddGridView(Activity context)
		{
			this.context=context;
		}
		
		public int getCount() {
			return devsTypeInfo.devModListVec.size();//显示的长度
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void changeActivity(int position,String devType,String devModel)
		{
			Intent  intent;
			// A type of 0 opens LeXinWifiSetActivity; any other value opens
			// LianShenDeWifiSetActivity.
			if(devsTypeInfo.devModListVec.get(position).oneShotConfigType==0){//乐鑫芯片
				intent = new Intent(AddDeviceSonGridViewActivity.this,LeXinWifiSetActivity.class);
			}else{
				intent = new Intent(AddDeviceSonGridViewActivity.this,LianShenDeWifiSetActivity.class);//连神
			}
			// The receiving activity reads these under the keys position, devtype and devmodel.
			intent.putExtra("position", position);
			intent.putExtra("devtype",devType );
			intent.putExtra("devmodel",devModel );
			startActivityForResult(intent, 0);
		}
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh item view is inflated on every call; the passed view is not reused.
			view = context.getLayoutInflater().inflate(R.layout.devicegriditem, null);  //加载布局
			ImageView   img = (ImageView)view.findViewById(R.id.imageView);//显示图片
			final DevModelListInfo dm=devsTypeInfo.devModListVec.get(position);//在getView中定义的变量要用final修饰
			
			Bitmap bit=Tools.getImageFromAssetsFile(dm.imgName,context);
			// If the asset image cannot be loaded, the roomtemp drawable is shown as the
			// background.
			if(bit!=null)img.setImageBitmap(bit);
			else img.setBackgroundResource(R.drawable.roomtemp);
			
			String devName=dm.devsShowModel;
			img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Passes chipShowModel as devType and devType as devModel, so the devtype
					// extra carries the chip model.
					changeActivity(position,dm.chipShowModel,dm.devType);
				}
			});
			TextView textView = (TextView)view.findViewById(R.id.imgname);
			textView.setText(devName);
			
			textView = (TextView)view.findViewById(R.id.devicemodeltxt);
			textView.setText(dm.chipShowModel);
			// The chip model text is filled in but hidden.
			textView.setVisibility(View.GONE);
			return view;
		}
	}//end class DeviceAddGridView
}
