/*
 * A chat input bar that combines a text field, an emoji pager and an attachment panel, and hands
 * its actions to a registered InputDialogListener. Once the children exist, init() finds them,
 * wires every clickable one to onClick, and fills the emoji pager. Emoji taps edit the text field
 * directly. Other taps either switch which panel is shown, through setViewVisible(), or are passed
 * on to the listener. The listener may be null, in which case send, image, photo and address taps
 * do nothing.
 */
package com.ixrorix.qcjlb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.adapter.FacePagerAdapter;
import com.ixrorix.qcjlb.bean.FaceBean;
import com.ixrorix.qcjlb.util.BitmapHelp;

public class MyIMLinearLayout extends LinearLayout implements View.OnClickListener{
	// 底部selector选择
	private ImageView img_switch;
	/**
	 * Reads and trims the current text on tap; the text is not cleared here.
	 */
	private Button btn_send;
	// 底部表情
	private View img_face;
	// 底部编辑框
	private EditText et_content;
	// 表情
	private View layout_face;
	
	/**
	 * Made exactly one screen wide by initFacePager().
	 */
	private ViewPager view_pager;
	// 底部切换
	private View layout_add_img, img_select_img, img_take_photo, img_send_address;
	// 软键盘管理类
	private InputMethodManager inputMethodManager;
	//onclick事件需传递的回调接口
	private InputDialogListener listener;
	private String action="com.ixrorix.fm926.im";
	private boolean isSend=false;

	/**
	 * Made from code, the bar inflates its own children before init() looks them up.
	 */
	public MyIMLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.im_layout_content, this);
		init();
	}
	
	/**
	 * Built from XML, the bar expects its children in the inflated layout and defers init() to
	 * onFinishInflate().
	 */
	public MyIMLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only after XML children are attached, so the findViewById lookups in init() can
		// succeed.
		init();
	}
	
	/**
	 * Every id looked up here must exist in the layout, because each result is used without a null
	 * check.
	 */
	private void init(){
		// 获得软键盘管理类
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		img_switch = (ImageView)findViewById(R.id.img_switch);
		img_switch.setOnClickListener(this);
		img_face = findViewById(R.id.img_face);
		img_face.setOnClickListener(this);
		et_content = (EditText)findViewById(R.id.et_content);
		et_content.setOnClickListener(this);
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// 初始化表情图层
		layout_face = findViewById(R.id.layout_face);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		LinearLayout dot_layout = (LinearLayout) findViewById(R.id.dot_layout);
		initFacePager(view_pager, dot_layout);
		
		// 切换底部图层
		layout_add_img = findViewById(R.id.layout_add_img);
		img_select_img = findViewById(R.id.img_select_img);
		img_select_img.setOnClickListener(this);
		img_take_photo = findViewById(R.id.img_take_photo);
		img_take_photo.setOnClickListener(this);
		img_send_address = findViewById(R.id.img_send_address);
		img_send_address.setOnClickListener(this);
		
	}
	/**
	 * 建立表情图层
	 */
	private void initFacePager(ViewPager view_pager, LinearLayout dot_layout){
		// Uses the full display width in pixels so that each emoji page spans the screen.
		int screen_width = getContext().getResources().getDisplayMetrics().widthPixels;
		view_pager.getLayoutParams().width = screen_width;
		FacePagerAdapter facePagerAdapter = new FacePagerAdapter(getContext(), view_pager, dot_layout);
		facePagerAdapter.setIFaceClicked(new FacePagerAdapter.IFaceClicked() {
			@Override
			public void OnFaceClicked(AdapterView<?> parent, View v, int position, long id) {
				
				FaceBean bean = (FaceBean)parent.getItemAtPosition(position);
				int index = et_content.getSelectionStart();
				// The delete key removes either one character or a whole bracketed emoji tag
				// before the cursor; a cursor at 0 deletes nothing.
				if(bean.resourceId==R.drawable.emotion_del_selector){
					if(index!=0){
		            	// The one character just before the cursor.
		            	String text = et_content.getText().toString().substring(index-1, index);
		            	if("]".equals(text)){
		            		// 判断是否为表情符号
		            		text = et_content.getText().toString();
		            		// Searches backward from the cursor: for "ab[smile]" with the cursor
		            		// at 9, this finds 2, and delete(2, 9) removes the whole tag.
		            		int i = text.lastIndexOf("[", index);
		            		// With no "[" before the cursor, only the closing bracket is removed.
		            		if(i < 0){
		            			et_content.getText().delete(index-1, index);
		            		}else{
		            			et_content.getText().delete(i, index);
		            		}
		            		
		            	}else{
		            		et_content.getText().delete(index-1, index);  
		            	}
		            	
		            }
				}else{
					// Scales the emoji square to the text size plus 10 px, so a 40 px font gives a
					// 50×50 image.
					Bitmap bitmap = BitmapHelp.zoomBitmap(getContext(), 
							BitmapFactory.decodeResource(getContext().getResources(), bean.resourceId), 
							(int)et_content.getTextSize()+10, 
							(int)et_content.getTextSize()+10);
					if(bitmap!=null){
						// The span covers the whole tag text, so the field's string still holds
						// the tag while the image is drawn. The result is appended at the end, not
						// at the cursor.
						SpannableString spannableString = new SpannableString(bean.sourceString);  
		                // 设置表情图片
		                ImageSpan span = new ImageSpan(getContext(), bitmap);
		                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                et_content.append(spannableString);  
					}else{
						// If no image could be made, the plain tag is inserted at the cursor and
						// the cursor is moved past it.
						et_content.getText().insert(index, bean.sourceString);//设置文本  
		                et_content.setSelection(index+bean.sourceString.length());//设置焦点  
					}
				}
			}
		});
		view_pager.setAdapter(facePagerAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_switch:
			// Toggles between the attachment panel and the keyboard, and swaps the icon to show
			// what the next tap will bring.
			if(layout_add_img.getVisibility() == View.VISIBLE){
				setViewVisible(false, false, true);
				img_switch.setImageDrawable(getResources().getDrawable(R.drawable.button_add));
			}else{
				setViewVisible(false, true, false);
				img_switch.setImageDrawable(getResources().getDrawable(R.drawable.keyboard));
			}
			break;
		case R.id.img_face:
			if(layout_face.getVisibility() == View.VISIBLE){
				setViewVisible(false, false, true);
			}else{
				setViewVisible(true, false, false);
			}
			break;
		// Tapping the text field closes both panels and brings back the keyboard.
		case R.id.et_content:
			setViewVisible(false, false, true);
			break;
		case R.id.btn_send:
			// Focus returns to the field so the keyboard target stays the text box after the
			// button takes the tap.
			et_content.requestFocus();
			//发送数据
			String str=et_content.getText().toString().trim();
			if(listener!=null){
				listener.send(str);
			}
			break;
		case R.id.img_select_img:
			if(listener!=null){
				listener.selectImg();
			}
			break;
		case R.id.img_take_photo:
			if(listener!=null){
				listener.take_photo();
			}
			break;
		case R.id.img_send_address:
			if(listener!=null){
				listener.getaddress();
			}
			break;
		}
	}
	
	/**
	 * 设置view的可见性
	 * @param face_layout
	 * @param add_img_layout
	 * @param keyboard
	 */
	private void setViewVisible(boolean face_layout, boolean add_img_layout, boolean keyboard){
		// Panels that are turned off become GONE rather than INVISIBLE, so they give their space
		// back to the layout.
		layout_face.setVisibility(face_layout ? View.VISIBLE : View.GONE);
		layout_add_img.setVisibility(add_img_layout ? View.VISIBLE : View.GONE);
		// 显示软键盘
		if(keyboard)
			inputMethodManager.showSoftInput(et_content, 0);
		else
			inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}
	
	public void setContent(String str){
		et_content.setText(str);
		et_content.requestFocus();
		// Places the cursor after the last character, so that further typing or emoji inserts
		// continue the text.
		et_content.setSelection(et_content.getText().toString().length());//设置焦点  
	}
    
	public InputDialogListener getListener() {
		return listener;
	}
	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}

	
	public interface InputDialogListener{
		public void send(String content);
		public void selectImg();
		public void take_photo();
		public void getaddress();
	}
}
