/*
 * Lets the user rate an ordered item from 1 to 5, write a text review, attach up to five photos
 * from the gallery or camera, and submit it all. onCreate checks the network, reads the order from
 * the "bean" extra, and has initView route every tap to onClick. A star tap goes to setCommitLv,
 * which stores lv and repaints the stars. A photo-slot tap goes to getImgIndex, which records the
 * slot and opens a popup leading to selectImg or take_photo; the chosen path comes back in
 * onActivityResult, which stores it in filePathlist and previews it. The commit button checks lv
 * and the text, then submitCommit sends the comment and, on success, calls submitImg for each
 * stored path.
 */
package com.ixrorix.qcjlb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CommentBean;
import com.ixrorix.qcjlb.bean.OrderBean;
import com.ixrorix.qcjlb.config.AppInfo;
import com.ixrorix.qcjlb.util.BitmapHelp;
import com.ixrorix.qcjlb.util.ToastUtil;
import com.ixrorix.qcjlb.util.network.CheckNetUtil;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 评论界面 */
public class CommitActivity extends BaseActivity implements OnClickListener {
	/**
	 * Star views for ratings 1 to 5; setCommitLv shows the first lv of them as selected.
	 */
	private ImageView img_lv1, img_lv2, img_lv3, img_lv4, img_lv5;
	private EditText et_content;
	private Button btn_commit;
	/**
	 * Photo slots 1 to 5; slot n maps to filePathlist entry n-1, and onActivityResult makes the
	 * next slot visible once a slot gets a preview.
	 */
	private ImageView img_commit_img1, img_commit_img2, img_commit_img3,
			img_commit_img4, img_commit_img5;
	private String TAG = "CommitActivity";
	/**
	 * Passed to startActivityForResult and matched in onActivityResult to tell a gallery result
	 * from a camera result.
	 */
	private int REQUEST_SELECT_PIC_CODE = 0; // 相册
	private int REQUEST_TAKE_PIC_CODE = 1; // 摄像头

	/**
	 * File Uri handed to the camera as EXTRA_OUTPUT, so the shot is written to the file named in
	 * filePath.
	 */
	private Uri outUri;
	/**
	 * take_photo sets this before launching the camera, because the camera branch of
	 * onActivityResult reads the path from here; the gallery branch overwrites it with the path
	 * read from the content provider.
	 */
	private String filePath = ""; // 拍照或者选择的照片文件路径
	/**
	 * Ordered by slot: picking slots 1 and 2 gives two entries, and picking slot 1 again replaces
	 * entry 0 instead of adding a third.
	 */
	private List<String> filePathlist = new ArrayList<String>(); // 存放图片文件路径
	/**
	 * 1-based slot of the pending pick; getImgIndex sets it before the popup opens, and
	 * onActivityResult uses it to place the result.
	 */
	private int index = 1; // 选择图片的位置
	/**
	 * 0 means no rating chosen yet, and onClick refuses to submit while it is 0; a star tap sets
	 * it to 1 through 5.
	 */
	private int lv = 0;
	/**
	 * Supplies the header image, the title and the order, goods and shop ids sent with the
	 * comment; an empty OrderBean replaces a missing extra so the getters below have an object to
	 * run on.
	 */
	private OrderBean bean;
	private TextView tv_goodsTitle;
	private ImageView img_goodsImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		// Without a network the no_wifi layout is shown and initView is skipped, so no views are
		// bound and bean stays null; the action bar below is built in both branches.
		if (!CheckNetUtil.isNetworkAvailable(CommitActivity.this)) {
			// 如果没有网络连接
			setContentView(R.layout.no_wifi);
			myToast("网络未连接，请稍后重试！");
		} else {
			setContentView(R.layout.commit_activity);
			bean = (OrderBean) getIntent().getSerializableExtra("bean");
			if (bean==null) {
				bean=new OrderBean();
			}
			initView();
			
		}
		getMyActionBar(context, "评价商品", 102);

	}

	/**
	 * Binds the views, fills the goods header from bean, and registers this activity as the click
	 * listener of the stars, the photo slots and the commit button, so all of them arrive in
	 * onClick.
	 */
	public void initView() {
		img_commit_img1 = (ImageView) findViewById(R.id.img_commit_img1);
		img_commit_img2 = (ImageView) findViewById(R.id.img_commit_img2);
		img_commit_img3 = (ImageView) findViewById(R.id.img_commit_img3);
		img_commit_img4 = (ImageView) findViewById(R.id.img_commit_img4);
		img_commit_img5 = (ImageView) findViewById(R.id.img_commit_img5);

		// 商品图片和标题
		img_goodsImg = (ImageView) findViewById(R.id.img_goodsImg);
		tv_goodsTitle = (TextView) findViewById(R.id.tv_goodsTitle);
		// Image and title are set only for non-null, non-empty values; otherwise the layout's
		// defaults stay.
		if (bean.getImg() != null && !bean.getImg().isEmpty()) {
			BitmapHelp.getBitmapUtils(context).display(img_goodsImg,
					bean.getImg());
		}
		if (bean.getName() != null && !bean.getName().isEmpty()) {
			tv_goodsTitle.setText(bean.getName());
		}

		img_lv1 = (ImageView) findViewById(R.id.img_lv1);
		img_lv2 = (ImageView) findViewById(R.id.img_lv2);
		img_lv3 = (ImageView) findViewById(R.id.img_lv3);
		img_lv4 = (ImageView) findViewById(R.id.img_lv4);
		img_lv5 = (ImageView) findViewById(R.id.img_lv5);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		et_content = (EditText) findViewById(R.id.et_content);
		img_lv1.setOnClickListener(this);
		img_lv2.setOnClickListener(this);
		img_lv3.setOnClickListener(this);
		img_lv4.setOnClickListener(this);
		img_lv5.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		img_commit_img1.setOnClickListener(this);
		img_commit_img2.setOnClickListener(this);
		img_commit_img3.setOnClickListener(this);
		img_commit_img4.setOnClickListener(this);
		img_commit_img5.setOnClickListener(this);

	}

	/**
	 * Shows pd, then posts the comment through CommentBean.submitComment. On failure it toasts,
	 * sets result 102 and finishes. On success it reads data_info.id from the response and uses it
	 * as the evaluateId of each image upload. With no photos it dismisses pd and finishes with 101
	 * at once.
	 */
	private void submitCommit(String content, String lv, String orderid,
			String goodsid, String shopid) {
		pd.show();
		CommentBean.submitComment(context, new MyAsyncTask.IAsyncListener() {

			public void onAsyncPerExecute() {

			}

			public void onAsyncNetworkDisconnect() {

			}

			public void onAsyncFailed(int resultCode, JSONObject resultObject) {
				myToast("评价失败！");
				setResult(102);
				finish();
			}

			public void onAsyncEndExecute(int resultCode, JSONObject resultObject) {
			}

			public void onAsyncSucceed(int resultCode, JSONObject resultObject) {
				try {
					// getJSONObject and getString throw when a key is absent; the catch below only
					// logs it, so the activity stays open. An empty id also leaves it open.
					String id = resultObject.getJSONObject("data_info")
							.getString("id");
					if (id != null && !id.isEmpty()) {
						if (filePathlist.size()==0) {
							pd.dismiss();
							setResult(101);
							finish();
						}else {
							// One submitImg call is started per stored path. The dialog is
							// dismissed and the activity finished with 101 right after the last
							// call is started; each upload then reports only through its own
							// callback.
							for (int i = 0; i < filePathlist.size(); i++) {
								submitImg(id, filePathlist.get(i));
								if (i==filePathlist.size()-1) {
									pd.dismiss();
									setResult(101);
									finish();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, content, lv, orderid, goodsid, shopid);
	}

	/**
	 * 图片上传
	 * 
	 * @param commentId
	 * @param filePath
	 */
	public void submitImg(String commentId, String filePath) {
		// Builds the multipart body: the app version code, the platform tag "android", the comment
		// id as evaluateId, and the picture as addFile.
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionCode",
				AppInfo.getVersionCode(context) + "");
		params.addBodyParameter("biaoshi", "android");
		params.addBodyParameter("evaluateId", commentId);
		// Sends the output of BitmapHelp.compressBitmap with arguments 500 and 500; if compression
		// throws, the original file is attached instead.
		try {// 压缩图片上传
			params.addBodyParameter("addFile", BitmapHelp.compressBitmap(
					context, 500, 500, new File(filePath)));
		} catch (Exception e) {
			e.printStackTrace();// 不压缩图片上传
			params.addBodyParameter("addFile", new File(filePath));

		}
		// The callback only toasts the outcome of each upload; it changes no state of this
		// activity.
		httpSend(HttpRequest.HttpMethod.POST, CommentBean.COMMENTIMG_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ToastUtil.defaultToast(context, "图像上传成功");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.defaultToast(context, "图像上传失败");
					}
				});

	}

	/**
	 * Stars map to setCommitLv with their rating. Photo slots map to getImgIndex with their slot
	 * number and the tapped view, which anchors the popup. The commit button validates the input
	 * before submitting.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_lv1:
			setCommitLv(1);
			break;
		case R.id.img_lv2:
			setCommitLv(2);
			break;
		case R.id.img_lv3:
			setCommitLv(3);
			break;
		case R.id.img_lv4:
			setCommitLv(4);
			break;
		case R.id.img_lv5:
			setCommitLv(5);
			break;
		case R.id.img_commit_img1:
			getImgIndex(1, v);
			break;
		case R.id.img_commit_img2:
			getImgIndex(2, v);
			break;
		case R.id.img_commit_img3:
			getImgIndex(3, v);
			break;
		case R.id.img_commit_img4:
			getImgIndex(4, v);
			break;
		case R.id.img_commit_img5:
			getImgIndex(5, v);
			break;
		case R.id.btn_commit:
			// The rating is checked before the text. The text is trimmed, so input of only spaces
			// counts as empty.
			if (lv==0) {
				myToast("请设置评价等级");
				return;
			}
			String content=et_content.getText().toString().trim();
			if (content.isEmpty()) {
				myToast("请填写描述内容");
				return;
			}
			// The rating is sent as a string, e.g. lv 4 becomes "4".
			submitCommit(content,lv+"", bean.getOrderId(), bean.getGoodsId(), bean.getShopId());

			break;

		default:
			break;
		}
	}

	/**
	 * 设置评价等级
	 * 
	 * @param level
	 *            1 2 3 4 5
	 */
	public void setCommitLv(int level) {
		// lv is stored before the repaint. A level from 1 to 5 marks stars 1 through level as
		// selected and the rest as unselected; e.g. 3 selects stars 1 to 3 and clears 4 and 5. Any
		// other value changes lv but leaves the images as they were.
		lv = level;
		if (level == 1) {
			img_lv1.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv2.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
			img_lv3.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
			img_lv4.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
			img_lv5.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
		} else if (level == 2) {
			img_lv1.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv2.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv3.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
			img_lv4.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
			img_lv5.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
		} else if (level == 3) {
			img_lv1.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv2.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv3.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv4.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
			img_lv5.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
		} else if (level == 4) {
			img_lv1.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv2.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv3.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv4.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv5.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_unselected));
		} else if (level == 5) {
			img_lv1.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv2.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv3.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv4.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
			img_lv5.setImageDrawable(getResources().getDrawable(
					R.drawable.level_big_selected));
		}
	}

	/**
	 * Options of the photo popup, rebound each time getImgIndex inflates a new popup.
	 */
	private TextView tv_xiangce, tv_paizhao, tv_quxiao;

	/**
	 * 选择照片
	 * 
	 * @param imgIndex
	 */
	public void getImgIndex(int imgIndex, View v) {
		// Stored first so that the result arriving later in onActivityResult lands in the tapped
		// slot.
		index = imgIndex;
		// 收起键盘
		View view = CommitActivity.this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		View contentView = getLayoutInflater().inflate(R.layout.photo_select,
				null);
		// Full-screen, focusable popup; each option dismisses it after starting its action, and
		// cancel only dismisses it.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		tv_xiangce = (TextView) contentView.findViewById(R.id.tv_xiangce);
		tv_paizhao = (TextView) contentView.findViewById(R.id.tv_paizhao);
		tv_quxiao = (TextView) contentView.findViewById(R.id.tv_quxiao);
		tv_xiangce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImg();
				popupWindow.dismiss();
			}
		});
		tv_paizhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				take_photo();
				popupWindow.dismiss();
			}
		});
		tv_quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup closes on an outside touch and draws a transparent background.
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		popupWindow.showAsDropDown(v);
	}

	/**
	 * 从系统相册选择图片
	 */
	public void selectImg() {
		// Asks any app that can return an image; the result comes back under
		// REQUEST_SELECT_PIC_CODE.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return_data", true);
		startActivityForResult(intent, REQUEST_SELECT_PIC_CODE);
	}

	/**
	 * 调用系统相机进行拍照
	 */
	public void take_photo() {
		// App-specific pictures folder on external storage; it is null when that storage is
		// unavailable, and then no camera is started.
		File picDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (picDir == null) {
			ToastUtil.defaultToast(context, "存储不足");
		} else {
			// The file is named by the current time in milliseconds, so successive shots get
			// distinct files.
			File outFile = new File(picDir, String.valueOf(System
					.currentTimeMillis())
					+ ".png");
			filePath = outFile.getAbsolutePath();
			outUri = Uri.fromFile(outFile);

			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it.putExtra("return_data", true);
			it.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

			// 检查该设备是否存在摄像头
			if (it.resolveActivity(getPackageManager()) == null) {
				ToastUtil.defaultToast(context, "检测不到相机");
			} else {
				startActivityForResult(it, REQUEST_TAKE_PIC_CODE);
			}
		}
	}

	/**
	 * 回调监听
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery result: the picked Uri is turned into a file path before it is stored and
		// previewed.
		if (requestCode == REQUEST_SELECT_PIC_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					ToastUtil.defaultToast(context, "选择照片成功");
					// 根据 uri 获取图片文件路径
					String[] proj = { MediaStore.Images.Media.DATA };
					// Asks the provider for the DATA column, which holds the file path of the
					// picked image.
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					// A provider without the picture's file path (no cursor, no data column or no
					// row) gives nothing to upload or preview.
					if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0
							|| !cursor.moveToFirst()) {
						if (cursor != null) {
							cursor.close();
						}
						return;
					}
					if (cursor.moveToFirst()) {
						int col_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						filePath = cursor.getString(col_index);
						// index beyond the list size appends, otherwise the slot's entry is
						// replaced; e.g. with 2 entries, slot 3 is added and slot 1 sets entry 0.
						if (index > filePathlist.size()) {
							filePathlist.add(filePath);
						} else {
							filePathlist.set(index - 1, filePath);
						}
					}
					cursor.close();

					// The preview is decoded from the path given by BitmapHelp.Uri2FilePath and
					// scaled, and the following slot is shown; slot 5 has no following slot.
					if (index == 1) {
						img_commit_img1
								.setImageBitmap(BitmapHelp
										.scaleImg(BitmapFactory.decodeFile(BitmapHelp
												.Uri2FilePath(this, uri))));
						img_commit_img2.setVisibility(View.VISIBLE);
					} else if (index == 2) {
						img_commit_img2
								.setImageBitmap(BitmapHelp
										.scaleImg(BitmapFactory.decodeFile(BitmapHelp
												.Uri2FilePath(this, uri))));
						img_commit_img2.setVisibility(View.VISIBLE);
						img_commit_img3.setVisibility(View.VISIBLE);
					} else if (index == 3) {
						img_commit_img3
								.setImageBitmap(BitmapHelp
										.scaleImg(BitmapFactory.decodeFile(BitmapHelp
												.Uri2FilePath(this, uri))));
						img_commit_img3.setVisibility(View.VISIBLE);
						img_commit_img4.setVisibility(View.VISIBLE);
					} else if (index == 4) {
						img_commit_img4
								.setImageBitmap(BitmapHelp
										.scaleImg(BitmapFactory.decodeFile(BitmapHelp
												.Uri2FilePath(this, uri))));
						img_commit_img4.setVisibility(View.VISIBLE);
						img_commit_img5.setVisibility(View.VISIBLE);

					} else if (index == 5) {
						img_commit_img5
								.setImageBitmap(BitmapHelp
										.scaleImg(BitmapFactory.decodeFile(BitmapHelp
												.Uri2FilePath(this, uri))));
						img_commit_img5.setVisibility(View.VISIBLE);

					}
				}
			}
		}

		else if (requestCode == REQUEST_TAKE_PIC_CODE) {
			// Camera result: the path from take_photo is stored whether or not the file exists,
			// but a preview is drawn only when it does.
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.defaultToast(context, "拍照成功");
				File file = new File(filePath);
				if (index > filePathlist.size()) {
					filePathlist.add(filePath);
				} else {
					filePathlist.set(index - 1, filePath);
				}
				if (file.exists()) {
					if (index == 1) {
						img_commit_img1.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_commit_img2.setVisibility(View.VISIBLE);
					} else if (index == 2) {
						img_commit_img2.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_commit_img2.setVisibility(View.VISIBLE);
						img_commit_img3.setVisibility(View.VISIBLE);
					} else if (index == 3) {
						img_commit_img3.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_commit_img3.setVisibility(View.VISIBLE);
						img_commit_img4.setVisibility(View.VISIBLE);
					} else if (index == 4) {
						img_commit_img4.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_commit_img4.setVisibility(View.VISIBLE);
						img_commit_img5.setVisibility(View.VISIBLE);

					} else if (index == 5) {
						img_commit_img5.setImageBitmap(BitmapHelp
								.scaleImg(BitmapFactory.decodeFile(filePath)));
						img_commit_img5.setVisibility(View.VISIBLE);

					}
				}
			}
		}
	}

}
