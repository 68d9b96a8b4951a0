/*
 * Runs the screen for composing and publishing a topic with a title, content, an optional label,
 * an optional sign-in address and up to six images. Tapping an image slot records its 1-based
 * position in index, and onActivityResult stores the gallery or camera path at that slot's
 * position in filePathlist. On submit, onClick validates the text and calls submitTopic, which
 * posts the text first. With the returned topic id it calls submitTopicImg once per stored path.
 * submitTopicImg reuses the ProgressDialog that submitTopic created, so it must not run before
 * submitTopic. A success dialog then opens the topic detail screen and closes this one.
 */
package com.ixrorix.qcjlb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.BaseAdapter;
import com.ixrorix.qcjlb.bean.MyLocationBean;
import com.ixrorix.qcjlb.bean.TopicBean;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.dialog.FaBuTypeDialog;
import com.ixrorix.qcjlb.interfaces.SingleDataReturnListener;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.GetPathFromUri4Kitkat;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.ViewUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**发表话题界面
 *
 */
public class TopicFaBuActivity extends BaseActivity implements View.OnClickListener,SingleDataReturnListener<String>{
    private String TAG=TopicDetailActivity.class.getSimpleName();
	private BaseAdapter<String> adapter;
	private EditText et_title,et_content;
	private TextView tv_topic_label;
	private List<String> list=new ArrayList<String>();
	/**
	 * label_reg holds the code that data() chose for the label and is sent as sub; img_reg starts
	 * at 1 and goes up once per finished upload callback, success or failure.
	 */
	private int label_reg=0,img_reg=1;
	private String address=null;
	private Button btn_topic;
	private CheckBox cb_sign;
	private LinearLayout fabu_layout;
	private MyLocationBean mLocationBean;
	private ImageView img_fabu_img1, img_fabu_img2, img_fabu_img3,
			img_fabu_img4, img_fabu_img5, img_fabu_img6;
	private ProgressDialog pd;
	private UserBean user=null;
	private TextView tv_xiangce, tv_paizhao, tv_quxiao;
	/**
	 * These request codes let onActivityResult tell a gallery result from a camera result.
	 */
	private int REQUEST_SELECT_PIC_CODE = 0, REQUEST_TAKE_PIC_CODE = 1;
	private Uri outUri;// 用于获取在外部存储器开辟的存储空间
	private ListView listview;
	private int x;
    /**
     * take_photo sets this before it launches the camera, because the camera result is read back
     * from this field rather than from the returned Intent.
     */
    private String filePath = "";// 选择文件的文件路径
    /**
     * Position n-1 holds slot n's image; submitTopic uploads the entries in this order, each with
     * its position.
     */
    private List<String> filePathlist=new ArrayList<String>();// 选择文件的文件路径集合
	public static PopupWindow popupwindow;
    /**
     * The 1-based slot last tapped, set by getImgIndex and read in onActivityResult to decide
     * which slot gets the new image.
     */
    private int index=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_fabu_activity);
		getSupportActionBar().hide();
		// This user supplies the uid field of every image upload.
		user=UserBean.getUserInfo(context);
		initView();
	}

	public void initView() {
		//返回
		img_setting_return=(ImageView)findViewById(R.id.img_setting_return);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("发表话题");
		//提交话题按钮
		btn_topic=(Button)findViewById(R.id.btn_topic);
		btn_topic.setVisibility(View.VISIBLE);
		btn_topic.setOnClickListener(this);
		//获取位置信息
		mLocationBean = MyLocationBean.getLocation(this);
		// An empty bean stands in when no location is stored, so onClick can call getAddress
		// without a null check.
		if (mLocationBean == null) {
			mLocationBean = new MyLocationBean();
		}
		filePathlist.clear();
		//话题标签
		tv_topic_label=(TextView)findViewById(R.id.tv_topic_label);
		//签到复选框
		cb_sign=(CheckBox)findViewById(R.id.cb_sign);
		//标题
		et_title=(EditText)findViewById(R.id.et_title);
		//内容
		et_content=(EditText)findViewById(R.id.et_content);
		//发表图像布局
		img_fabu_img1 = (ImageView) findViewById(R.id.img_fabu_img1);
		img_fabu_img2 = (ImageView) findViewById(R.id.img_fabu_img2);
		img_fabu_img3 = (ImageView) findViewById(R.id.img_fabu_img3);
		img_fabu_img4 = (ImageView) findViewById(R.id.img_fabu_img4);
		img_fabu_img5 = (ImageView) findViewById(R.id.img_fabu_img5);
		img_fabu_img6 = (ImageView) findViewById(R.id.img_fabu_img6);
		fabu_layout = (LinearLayout) findViewById(R.id.fabu_layout);
		// 为布局添加点击事件
		fabu_layout.setOnClickListener(this);
		img_fabu_img1.setOnClickListener(this);
		img_fabu_img2.setOnClickListener(this);
		img_fabu_img3.setOnClickListener(this);
		img_fabu_img4.setOnClickListener(this);
		img_fabu_img5.setOnClickListener(this);
		img_fabu_img6.setOnClickListener(this);
		//注册点击事件
		img_setting_return.setOnClickListener(this);
	}
	/**
	 * Shows a non-cancelable spinner and sends the text fields; the image uploads start only from
	 * the success callback, once the server has returned a topic id.
	 */
	public void submitTopic(String title,String content,String address,String sub){
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在提交话题内容...");
		pd.setCancelable(false);
		pd.show();
		TopicBean.submitTopicContent(context, new MyAsyncTask.IAsyncListener() {
			
			@Override
			public void onAsyncSucceed(int requestCode, JSONObject dataJson) {
				try {
					// The new topic's id comes from data_info.id; if it is missing, getString
					// throws and the catch only logs it.
					final String tid=dataJson.getJSONObject("data_info").getString("id");
					if(tid!=null){
						if(filePathlist.size()!=0){
							for(int i=0;i<filePathlist.size();i++){
								// Every upload starts at once without waiting for the one before;
								// i is passed so the callback can tell whether it belongs to the
								// last path.
								submitTopicImg(tid,filePathlist.get(i),i);
							}
						}else{
							// With no images the text post is the whole job, so the spinner closes
							// and the success dialog shows right away.
							pd.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(TopicFaBuActivity.this);
							builder.setTitle(null);
							View dialog_view = getLayoutInflater().inflate(R.layout.topic_fabu_succeed,null);
							builder.setView(dialog_view);
							builder.setCancelable(true);
							final AlertDialog alertDialog = builder.show();
							Button pj=(Button)dialog_view.findViewById(R.id.btn_tocommit);
							
							pj.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(TopicFaBuActivity.this,TopicDetailActivity.class);
									// The detail screen receives sign "1" and the new topic id.
									intent.putExtra("sign", "1");
									intent.putExtra("id", tid);
									startActivity(intent);
									alertDialog.dismiss();
									// finish removes the form, so going back from the detail
									// screen does not return to it.
									finish();
								}
							});
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAsyncPerExecute() {	
			}
			
			@Override
			public void onAsyncNetworkDisconnect() {
			}
			
			@Override
			public void onAsyncFailed(int requestCode, JSONObject resultJson) {
				// The spinner is dismissed here, or the non-cancelable dialog would block the
				// screen.
				pd.dismiss();
				myToast("请求失败，请稍后重试！");
			}
			
			@Override
			public void onAsyncEndExecute(int requestCode, JSONObject resultJson) {
			}
		}, title,content,address, sub);
	}
	/**
	 * Posts one image as multipart form data tied to topic tid; it relies on pd already existing
	 * and on user being loaded.
	 */
	public void submitTopicImg(final String tid,String filePath,final int i){
		pd.setMessage("图像正在上传。。。");
		pd.setCancelable(false);
		pd.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionCode", "" + AppInfo.getVersionCode(context));
		params.addBodyParameter("biaoshi", "android");
		params.addBodyParameter("uid",user.id);
		params.addBodyParameter("subjectId", tid);
		try {
			// The image is first sent compressed to fit 300 by 300; if compressing throws
			// anything, the original file is attached instead.
			params.addBodyParameter("subjectFile",
					BitmapHelp.compressBitmap(context, 300, 300,
							new File(filePath)));
		} catch (Exception e) {
			e.printStackTrace();
			params.addBodyParameter("subjectFile", new File(filePath));
		}
		httpSend(HttpRequest.HttpMethod.POST, "http://topics.example:8080/101.1/circus_insertCircusSubjectImg", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						img_reg++;
						ToastUtil.defaultToast(context, "图像上传成功");
						// Only the callback for the last position shows the dialog: with three
						// images that is the one with i equal to 2.
						if(i==filePathlist.size()-1){
							pd.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(TopicFaBuActivity.this);
							builder.setTitle(null);
							View dialog_view = getLayoutInflater().inflate(R.layout.topic_fabu_succeed,null);
							builder.setView(dialog_view);
							builder.setCancelable(true);
							final AlertDialog alertDialog = builder.show();
							Button pj=(Button)dialog_view.findViewById(R.id.btn_tocommit);
							pj.setOnClickListener(new View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(TopicFaBuActivity.this,TopicDetailActivity.class);
									intent.putExtra("sign", "1");
									intent.putExtra("id", tid);
									startActivity(intent);
									alertDialog.dismiss();
									finish();
								}
							});
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.defaultToast(context, "图像上传失败");
						// Any failed upload closes the spinner, and no success dialog follows from
						// that image.
						pd.dismiss();
						img_reg++;
					}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_setting_return://点击返回按钮
			finish();
			break;
		case R.id.btn_topic://提交话题按钮
			// Both fields are trimmed, so input made only of whitespace counts as empty.
			String title=et_title.getText().toString().trim();
			String content=et_content.getText().toString().trim();
			//不能输入表情
			if(ViewUtil.containsEmoji(title)){
				ToastUtil.defaultToast(context,"标题不能输入表情");
				return;
			}
			if(ViewUtil.containsEmoji(content)){
				ToastUtil.defaultToast(context,"内容不能输入表情");
				return;
			}
			//判断标题内容是否合理
			if(title.isEmpty()){
				ToastUtil.defaultToast(context,"标题不能为空");
				return;
			}else if(title.length()>20){
				ToastUtil.defaultToast(context,"标题应少于20个汉字");
				return;
			}
			//判断内容是否合理
			if(content.isEmpty()){
				ToastUtil.defaultToast(context,"内容不能为空");
				return;
			}
			//如果签到就获取位置
			address = cb_sign.isChecked() ? mLocationBean.getAddress() : null;
			//判断内容是否合理
			if(content.length()>240){
				ToastUtil.defaultToast(context,"内容应少于240个汉字");
				return;
			}
			// The label code goes as text, for example "1" after data() receives the second label.
			submitTopic(title, content, address,label_reg+"");
		break;
		case R.id.fabu_layout:
			// The dialog reports the chosen label back through data().
			new FaBuTypeDialog(context, this).show();
			break;
		case R.id.img_fabu_img1:
			getImgIndex(1, v);
			break;
		case R.id.img_fabu_img2:
			getImgIndex(2, v);
			break;
		case R.id.img_fabu_img3:
			getImgIndex(3, v);
			break;
		case R.id.img_fabu_img4:
			getImgIndex(4, v);
			break;
		case R.id.img_fabu_img5:
			getImgIndex(5, v);
			break;
		case R.id.img_fabu_img6:
			getImgIndex(6, v);
			break;
		default:
			break;
		}
	}
	/**
	 * Rounds to the nearest pixel: 40 dp at density 2.0 gives 80.5, cast to 80.
	 */
	public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
	/**    
	* @Title: getListHeight    
	* @Description:动态计算listview高度  
	* @param listView
	* @return    
	*/
	public int getListHeight(ListView listView){   
		// Assumes every row is 40 dp tall, plus one divider per row: three rows at density 2.0
		// with a 1-pixel divider give 3 × (80 + 1) = 243.
		ListAdapter listAdapter = listView.getAdapter();   
		if(listAdapter == null){   
			return 0;   
		}   
		int totalHeight = 0;   
		for(int i = 0; i < listAdapter.getCount(); i++){   
		    totalHeight += Dp2Px(getApplicationContext(), 40) + listView.getDividerHeight();   
		}   
		return totalHeight;   
	}   
	//点击图像事件
	public void getImgIndex(int reg,View v){
		// The slot is saved before the picker opens, because the result arrives later in
		// onActivityResult.
		index=reg;
		// 隐藏软键盘
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		View contentView = getLayoutInflater().inflate(R.layout.photo_select,
				null);
		// The popup fills the window and takes focus; each of the three options dismisses it after
		// acting.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		tv_xiangce = (TextView) contentView.findViewById(R.id.tv_xiangce);
		tv_paizhao = (TextView) contentView.findViewById(R.id.tv_paizhao);
		tv_quxiao = (TextView) contentView.findViewById(R.id.tv_quxiao);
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
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAsDropDown(v);
	}
	public void selectImg() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return_data", true);
		startActivityForResult(intent, REQUEST_SELECT_PIC_CODE);
	}
	// 拍照
	public void take_photo() {
		// This is the app's own external pictures folder; a null result means that storage cannot
		// be used, and the camera is not started.
		File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (directory == null) {
			ToastUtil.defaultToast(context, "存储不足");
		} else {
			// The file is named after the current time in milliseconds, so each shot gets a new
			// path.
			File aFile = new File(directory, System.currentTimeMillis() + ".png");
			filePath = aFile.getAbsolutePath();
			outUri = Uri.fromFile(aFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("return_data", true);
			// 指明存储图片的位置
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
			// With no app able to handle the capture Intent, the user sees a toast and nothing is
			// launched.
			if (intent.resolveActivity(getPackageManager()) == null) {
				ToastUtil.defaultToast(context, "检测不到相机");
			} else {
				// 开启拍照意图请求拍照
				startActivityForResult(intent, REQUEST_TAKE_PIC_CODE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_PIC_CODE) {
			if (resultCode == RESULT_OK) {
				// 获取返回的数据，这里是android自定义的图片路径uri
				Uri uri = data.getData();
				if (uri != null) {
					// 通过自定义的解析器得到选择图片的绝对路径，这里主要考虑了在4.4及以上和以下版本
					filePath = GetPathFromUri4Kitkat.getPath(context, uri);
					// Slots fill left to right, so slot n keeps its path at n-1; picking again for
					// a filled slot replaces it.
					if (index > filePathlist.size()) {
						filePathlist.add(filePath);
					} else {
						filePathlist.set(index - 1, filePath);
					}
					// Showing the image in slot n also reveals slot n+1, so slots appear one at a
					// time; slot 6 has no next slot to reveal.
					if (index==1) {
						img_fabu_img1.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_fabu_img2.setVisibility(View.VISIBLE);
					} else if (index==2) {
						img_fabu_img2.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_fabu_img2.setVisibility(View.VISIBLE);
						img_fabu_img3.setVisibility(View.VISIBLE);
					} else if (index==3) {
						img_fabu_img3.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_fabu_img3.setVisibility(View.VISIBLE);
						img_fabu_img4.setVisibility(View.VISIBLE);
					} else if (index==4) {
						img_fabu_img4.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_fabu_img4.setVisibility(View.VISIBLE);
						img_fabu_img5.setVisibility(View.VISIBLE);
					} else if (index==5) {
						img_fabu_img5.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_fabu_img5.setVisibility(View.VISIBLE);
						img_fabu_img6.setVisibility(View.VISIBLE);
					} else if (index==6) {
						img_fabu_img6.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_fabu_img6.setVisibility(View.VISIBLE);
					}
				}
			}
		} else if (requestCode == REQUEST_TAKE_PIC_CODE) {
			if (resultCode == RESULT_OK) {
				ToastUtil.defaultToast(context, "拍照成功");
				// The path is stored in the slot before the file is checked, using the filePath
				// that take_photo set.
				if (index > filePathlist.size()) {
					filePathlist.add(filePath);
				} else {
					filePathlist.set(index - 1, filePath);
				}
				File tempFile = new File(filePath);
				// The preview is drawn only when the camera actually wrote the file.
				if (tempFile.exists()) {
					if (index==1) {
						img_fabu_img1.setImageBitmap(BitmapHelp.scaleImg(BitmapFactory
								.decodeFile(filePath)));
						img_fabu_img2.setVisibility(View.VISIBLE);
					} else if (index==2) {
						img_fabu_img2.setImageBitmap(BitmapHelp.scaleImg(BitmapFactory
								.decodeFile(filePath)));
						img_fabu_img2.setVisibility(View.VISIBLE);
						img_fabu_img3.setVisibility(View.VISIBLE);
					} else if (index==3) {
						img_fabu_img3.setImageBitmap(BitmapHelp.scaleImg(BitmapFactory
								.decodeFile(filePath)));
						img_fabu_img3.setVisibility(View.VISIBLE);
						img_fabu_img4.setVisibility(View.VISIBLE);
					} else if (index==4) {
						img_fabu_img4.setImageBitmap(BitmapHelp.scaleImg(BitmapFactory
								.decodeFile(filePath)));
						img_fabu_img4.setVisibility(View.VISIBLE);
						img_fabu_img5.setVisibility(View.VISIBLE);
					} else if (index==5) {
						img_fabu_img5.setImageBitmap(BitmapHelp.scaleImg(BitmapFactory
								.decodeFile(filePath)));
						img_fabu_img5.setVisibility(View.VISIBLE);
						img_fabu_img6.setVisibility(View.VISIBLE);
					} else if (index==6) {
						img_fabu_img6.setImageBitmap(BitmapHelp.scaleImg(BitmapFactory
								.decodeFile(filePath)));
						img_fabu_img6.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void data(String labels) {
		tv_topic_label.setText(labels);
		if("无标签".equals(labels)){
			label_reg=0;
		}else if("急问".equals(labels)){
			label_reg=1;
		}else{
			label_reg=2;
		}
	}
}
