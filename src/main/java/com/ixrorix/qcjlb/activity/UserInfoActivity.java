/*
 * Shows and edits the signed-in user's profile: nickname, real name, city, read-only mobile and
 * avatar, filled from the locally stored UserBean. Tapping the avatar opens a popup to pick a
 * gallery image or take a photo, and onActivityResult puts the chosen local path into userPic. On
 * submit, onClick checks the fields. If userPic is a local path, uploadImg posts it first and its
 * success callback calls updateUserInfo; otherwise updateUserInfo is called directly. A successful
 * update saves the bean, returns the new values in a RESULT_OK intent and finishes the activity.
 */
package com.ixrorix.qcjlb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.GetPathFromUri4Kitkat;
import com.ixrorix.qcjlb.util.MyTextUtils;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText tv_userinfo_pname;
	private LinearLayout layout_managerAddress;
	private TextView tv_userinfo_city, tv_userinfo_mobile;
	private EditText tv_userinfo_name;
	private Button bt_userInfoSub;
	/**
	 * Loaded from local storage in onCreate; an empty bean is used when none exists, so later code
	 * can read its fields without a null check.
	 */
	private UserBean user;
	/**
	 * address starts as "" so a submit always sends a non-null value; the other four are filled
	 * from the views when submit is tapped, and city is also set by the city picker.
	 */
	private String address="",city,name,mobile,nickname;
	
	

	//图像
	private ImageView img_userpic_cont;
	/**
	 * Holds the avatar as a server URL, a local file path, or "/defult" after a submit with no
	 * picture; onClick picks upload or direct update from its form.
	 */
	private String userPic;
	/**
	 * The two request codes only need to differ so onActivityResult can tell a gallery pick (0)
	 * from a camera shot (1).
	 */
	private int REQUEST_SELECT_PIC_CODE = 0;
	private int REQUEST_TAKE_PIC_CODE = 1;
	private TextView tv_xiangce,tv_paizhao,tv_quxiao;
	private Uri outUri;
	/**
	 * Set by take_photo before the camera starts, so onActivityResult can find the shot file,
	 * which the camera result does not name.
	 */
	private String filePath = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示程序的标题栏 
		getSupportActionBar().hide();
		// With no network only the no_wifi layout is shown, so initView never runs and no view
		// fields or listeners exist.
		if (!CheckNetUtil.isNetworkAvailable(this)) { 
			this.setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		}else{
		setContentView(R.layout.mine_user_info);
		user = UserBean.getUserInfo(this);
		if (user == null) {
			user = new UserBean();
		}
		initView();
		}
		// Runs in both branches, so the title bar appears even on the no-network layout.
		getMyActionBar(this, "用户信息");
	}

	

	/**
	 * 初始化
	 */
	public void initView() {
		// Every view is looked up here before any value is written to it; the listeners are
		// attached at the end of the method.
		layout_managerAddress = (LinearLayout) findViewById(R.id.layout_managerAddress); 
		layout_managerAddress.setOnClickListener(this);
		tv_userinfo_city = (TextView) findViewById(R.id.tv_userinfo_city);
		tv_userinfo_pname = (EditText) findViewById(R.id.tv_userinfo_pname);
		tv_userinfo_mobile = (TextView) findViewById(R.id.tv_userinfo_mobile);
		tv_userinfo_name = (EditText) findViewById(R.id.tv_userinfo_name);
		img_userpic_cont = (ImageView) findViewById(R.id.img_userpic_cont);
		/**
		 * 昵称
		 */
		if (user.nickname != null && !user.nickname.isEmpty()) {
		tv_userinfo_pname.setText(user.nickname);
		tv_userinfo_pname.setSelectAllOnFocus(true);
		}
		/**
		 * 姓名
		 */
		if (user.username != null && !user.username.isEmpty()) {
		tv_userinfo_name.setText(user.username);
		tv_userinfo_name.setSelectAllOnFocus(true);
		}
		/**
		 * 城市
		 */
		if (user.city != null && !user.city.isEmpty()) {
		tv_userinfo_city.setText(user.city);
		}
		// 地址：提交时原样带回
		address = user.address != null ? user.address : "";
		/**
		 * 头像
		 */
		if (user.avatar != null&&!user.avatar.isEmpty()) {
			// The check below matches when the six characters before the last are "defult", e.g.
			// ".../defult/"; such an avatar keeps the layout's placeholder image. A shorter avatar
			// is loaded as it is.
			userPic = user.avatar;
			// 用户没有设置过头像。
			if(userPic.length()>=7&&"defult".equals(userPic.substring(userPic.length()-7, userPic.length()-1))){

			}else{
				// 图像加载
				BitmapHelp.getBitmapPhoto(this).display(img_userpic_cont, userPic);
			}
			// 图像加载结束
		}
		bt_userInfoSub = (Button) findViewById(R.id.bt_userInfoSub);
		if (user.mobile != null) {
			tv_userinfo_mobile.setText(user.mobile);
		}
		if (user.nickname != null&&!user.nickname.isEmpty()) {
			tv_userinfo_pname.setText(user.nickname);
		}
		img_userpic_cont.setOnClickListener(this);
		tv_userinfo_city.setOnClickListener(this);
		bt_userInfoSub.setOnClickListener(this);
	}

	/**
	 * 修改信息
	 * 
	 * @param phone
	 * @param userName
	 * @param newAddress
	 * @param newCity
	 * @param pic
	 * @param newNickname
	 */
	
	public void updateUserInfo(String phone, final String userName, String newAddress, String newCity, String pic,
			final String newNickname) {

		// pd comes from BaseActivity and is dismissed in both callbacks, so it never stays up
		// after the request ends.
		pd.setMessage("正在提交用户信息，请稍候...");
		pd.show();

		UserBean.updateUserInfo(this, new MyAsyncTask.AsyncAdapter(this) {

			@Override
			public void onAsyncSucceed(int requestCode, JSONObject jsonObject) {
				super.onAsyncSucceed(requestCode, jsonObject);
				pd.dismiss();
				ToastUtil.defaultToast(context, "信息更新成功！");
				// The bean is updated only after the server accepts the change, so a failed
				// request leaves the stored profile as it was.
				user.nickname = newNickname;
				user.username = userName;
				user.address = newAddress;
				user.city = newCity;
				UserBean.saveUserToDb(context, user);
				Intent data=new Intent();		
				// These extras come from the activity fields set in onClick, not from this
				// method's parameters, so callers are expected to pass those same fields.
				data.putExtra("picUrl", userPic);
				data.putExtra("name", name);
				data.putExtra("address", address);
				data.putExtra("city", city);
				data.putExtra("nickname", nickname);
				setResult(Activity.RESULT_OK,data);
				finish();

			}

			@Override
			public void onAsyncFailed(int requestCode, JSONObject jsonObject) {
				super.onAsyncFailed(requestCode, jsonObject);
				pd.dismiss();
				// The activity stays open with the entered values, so the user can tap submit
				// again.
				myToast("信息修改失败，请稍后重试");
			}

		}, phone, userName, newAddress, newCity, pic, newNickname);
	}
	/**
	 * 点击头像图像
	 * @param v
	 */
	//点击弹出拍照或者相册
	public void getImgIndex(View v) {
		// Hides the soft keyboard first, so a nickname or name field being edited does not cover
		// the popup.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		View contentView = getLayoutInflater().inflate(R.layout.photo_select, null);
		// MATCH_PARENT in both directions. Passing true makes the popup focusable so it
		// receives the taps.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		tv_xiangce = (TextView) contentView.findViewById(R.id.tv_xiangce);
		tv_paizhao = (TextView) contentView.findViewById(R.id.tv_paizhao);
		tv_quxiao = (TextView) contentView.findViewById(R.id.tv_quxiao);
		// Each choice dismisses the popup after starting its action; the picked image comes back
		// later through onActivityResult.
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImg();
				popupWindow.dismiss();
			}
		});
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				take_photo();
				popupWindow.dismiss();
			}
		});
		tv_quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		// 设置外部消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(v,Gravity.CENTER, 0, 0);
		// 设置背景消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 控制位置
		popupWindow.showAsDropDown(v);
	
	}
	/**
	 * 相册选取图片
	 */
	public void selectImg() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return_data", true);
		startActivityForResult(intent, REQUEST_SELECT_PIC_CODE);
	}

	/**
	 * 相机拍摄图片
	 */
	public void take_photo() {
		// 获得SD卡的存储目录
		// 如果SD卡不存在或无法使用，则无法存储照片
		// 取得SD卡文件路径
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage cannot be used, and then no
		// camera intent is started.
		if (dir == null) {
			// 提示说不存在
			ToastUtil.defaultToast(context, "存储不足");
			return;
		}
		// 创建File对象用于存储拍照的图片
		String myTime = String.valueOf(System.currentTimeMillis());
		File outFile = new File(dir, myTime + ".png");
		filePath = outFile.getAbsolutePath();
		// EXTRA_OUTPUT tells the camera app to write the full image to this file rather than
		// return it in the result intent.
		outUri = Uri.fromFile(outFile);
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra("return_data", true);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		// resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE, so the user gets
		// a toast instead of the call failing.
		if (captureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(captureIntent, REQUEST_TAKE_PIC_CODE);
		} else {

			ToastUtil.defaultToast(context, "检测不到相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or shot leaves userPic and the avatar image unchanged.
		if (requestCode == REQUEST_SELECT_PIC_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					// The content Uri is turned into a file path because uploadImg later builds a
					// File from userPic.
					filePath = GetPathFromUri4Kitkat.getPath(context, uri);
					userPic = filePath;
					BitmapHelp.getBitmapPhoto(context).display(img_userpic_cont, filePath);
				}
			}
		} else if (requestCode == REQUEST_TAKE_PIC_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.defaultToast(context, "拍照成功");
				// The preview is shown only if the camera wrote the file, but userPic is set to
				// the path either way.
				File file = new File(filePath);
				if (file.exists()) {
					BitmapHelp.getBitmapPhoto(context).display(img_userpic_cont, filePath);
				}
				userPic = filePath;
			}
		}
	}
	

	
	/**
	 * 需改头像
	 * @param picPath
	 */
	public void uploadImg(final String picPath) {
		if (pd != null) {
			pd.show();
		}
		// The body carries the app version code, the platform marker and the user id next to the
		// image file.
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionCode", AppInfo.getVersionCode(this) + "");
		params.addBodyParameter("biaoshi", "android");
		params.addBodyParameter("uid", user.id);
		try {
			// If compressing fails for any reason, the original file is sent instead, so a
			// compression error alone never stops the upload.
			File compressedFile=BitmapHelp.compressBitmap(context, 500, 1000, new File(picPath));
			params.addBodyParameter("avatar", compressedFile);
		} catch (Exception e) {
			e.printStackTrace();
			params.addBodyParameter("avatar", new File(picPath));
		}
		httpSend(HttpRequest.HttpMethod.POST, "http://files.example:8080/101.1/user/user_insertUserImg", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd != null) {
					pd.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// The server returns the stored picture's URL in data_info; it replaces the
					// local path in userPic.
					userPic = jsonObject.getString("data_info");
					// The bean keeps the local path as its avatar, not the returned URL.
					user.avatar = picPath;
					UserBean.saveUserToDb(context, user);
					// The profile update runs only after the upload succeeds, using the values
					// that onClick stored in the fields just before calling uploadImg.
					updateUserInfo(mobile, name, address, city, userPic, nickname);
					// userPic keeps the uploaded picture's URL for the result and for a submit
					// after a failed update.
					filePath = "";
				} catch (JSONException e) {
					// On a JSON error the dialog is already gone and no profile update is sent.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// userPic keeps the picked picture, so the next submit uploads it again.
				filePath = "";
				userPic = picPath;
				ToastUtil.defaultToast(UserInfoActivity.this, "图像上传失败");
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_userpic_cont:// 头像
			getImgIndex(v);
			break;
		case R.id.tv_userinfo_city:
			// Same keyboard hiding as in getImgIndex, before the city grid popup opens.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			View contentView = getLayoutInflater().inflate(R.layout.tab_home_select_city, null);
			// Full width and WRAP_CONTENT height, shown from the bottom.
			final PopupWindow popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			GridView mGridView = (GridView) contentView.findViewById(R.id.gridView2);
			// Each grid cell shows one entry of the city string array; tapping one puts it in the
			// city field and closes the popup.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tab_home_select_city_item,
					R.id.tv_city_pro, getResources().getStringArray(R.array.city));
			mGridView.setAdapter(adapter);

			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					city = adapter.getItem(position);
					tv_userinfo_city.setText(city);
					popupWindow.dismiss();
				}
			});
			Button btn = (Button) contentView.findViewById(R.id.btn_select_cancle);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			// 设置外部消失
			popupWindow.setOutsideTouchable(true);

			popupWindow.setAnimationStyle(R.style.popbottom2topAnimation);
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 控制位置
			popupWindow.showAsDropDown(v);

			break;
		case R.id.layout_managerAddress:
			// Opened with startActivity, not for a result, so any address edited there does not
			// change the address field on this screen.
			Intent intent=new Intent(this,AddressActivity.class);
			intent.putExtra("sign","UserInfo");
			startActivity(intent);
			
			break;
		case R.id.bt_userInfoSub:
			if(!CheckNetUtil.isNetworkAvailable(context)){
				ToastUtil.defaultToast(context, "网络未连接，请稍后重试！");
			}else{
				
				// Values are trimmed before checking, so a nickname of only spaces counts as
				// empty.
				mobile = tv_userinfo_mobile.getText().toString().trim();
				 name = tv_userinfo_name.getText().toString().trim();
				 city = tv_userinfo_city.getText().toString().trim();
				 nickname = tv_userinfo_pname.getText().toString().trim();
				 
				 if(nickname==null||nickname.isEmpty()){
					 tv_userinfo_pname.setError("请输入昵称");
					 tv_userinfo_pname.requestFocus();
				 }else if(nickname.length()<2||nickname.length()>10){
					 tv_userinfo_pname.setError("请输入2-10位昵称");
					 tv_userinfo_pname.requestFocus();
					 
				 }else if(name!=null&&!"".equals(name)){
					
					if (name.length() < 2||!MyTextUtils.checkNameChinese(name)) {
						tv_userinfo_name.setError("请输入两个或两个字以上中文姓名");
						tv_userinfo_name.requestFocus();
					}else if(city == null|| city.length()<2){
						tv_userinfo_city.setError("请选择您所在的城市！");
						tv_userinfo_city.requestFocus();
					}else{
						if(userPic!=null&&!"".equals(userPic)){
							//判断用户是否为连接
							if(userPic.indexOf("http://files.example")!=-1){
								String urlp=userPic.substring(20, userPic.length());
								updateUserInfo(mobile, name, address, city, urlp, nickname);
							}else{
								// Any other non-empty userPic is taken as a local file; uploadImg
								// sends the profile update once the upload succeeds.
								uploadImg(userPic);
							}
						}else{
								// With no picture at all, the marker "/defult" is stored in
								// userPic and sent in place of an avatar.
								userPic = "/defult";
								updateUserInfo(mobile, name, address, city, userPic, nickname);
						}
						
					}

				} else {
					tv_userinfo_name.setError("请输入您的姓名");
					tv_userinfo_name.requestFocus();
				}
			}
		default:
			break;
		}
	}

	

	
}
