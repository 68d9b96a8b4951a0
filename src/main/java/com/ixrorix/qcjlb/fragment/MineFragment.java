/*
 * Shows the user's personal page: it reads the stored UserBean, fills in nickname, greeting,
 * avatar and a red message dot, and routes taps on its entries to other activities. onCreateView
 * takes the preferences editor and calls initView, which wires every tappable view to the single
 * onClick. The red dot follows the static MessageVO.REDSIGN flag and the user's isSign field.
 * Avatar and arrow taps open UserInfoActivity with request code 100, and onActivityResult uses
 * that code to refresh the page.
 */
package com.ixrorix.qcjlb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.activity.MessageActivity;
import com.ixrorix.qcjlb.activity.MyAttentionActivity;
import com.ixrorix.qcjlb.activity.MyCarsActivity;
import com.ixrorix.qcjlb.activity.MyOrderActivity;
import com.ixrorix.qcjlb.activity.MyServiceActivity;
import com.ixrorix.qcjlb.activity.MyTopicActivity;
import com.ixrorix.qcjlb.activity.SettingActivity;
import com.ixrorix.qcjlb.activity.ShoppingCartActivity;
import com.ixrorix.qcjlb.activity.UserInfoActivity;
import com.ixrorix.qcjlb.bean.MessageVO;
import com.ixrorix.qcjlb.bean.UserBean;
import com.ixrorix.qcjlb.util.BitmapHelp;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	private String TAG = "MineFragment";
	private TextView tv_mine_mobile;
	private ImageView img_userpic;
	private LinearLayout layout_mytopic,layout_myatten,layout_mycart,layout_myorder,layout_myservice,layout_mycar,layout_mymessage;
	private ImageView img_jiantou_right,img_setting,red_mine;
	/**
	 * Set to the returned picUrl only when onActivityResult uses it for the avatar.
	 */
	private String userPic = "";
	/**
	 * name, address, city and nickname are filled from the UserInfoActivity result extras, and of
	 * these only name and nickname are put back on screen.
	 */
	private String name = "";
	private String city = "";
	private String address = "";
	private String mobile = "";
	private String nickname = "";
	private String tuijian = "";
	private boolean sig = false;
	private TextView tv_carNum;
	private String carNum = "";
	Intent intent = null;
	private SharedPreferences.Editor editor;
	/**
	 * Not null once initView has run, because a missing stored user is replaced with an empty
	 * UserBean; onActivityResult reloads it from storage.
	 */
	private UserBean user;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tab_mine, null);
		// sharedPreferences is not declared in this class and comes from BaseFragment; the editor
		// is taken from it before the views are set up.
		editor = sharedPreferences.edit();
		initView(mView);
		return mView;
	}

	public void initView(View v) {
		user = UserBean.getUserInfo(getActivity());
		if(user == null){
			// An empty UserBean takes the place of a missing stored user so the field reads below
			// do not throw.
			user = new UserBean();
		}
		tv_mine_mobile = (TextView) v.findViewById(R.id.tv_mine_mobile);
		red_mine = (ImageView) v.findViewById(R.id.red_mine);
		img_setting = (ImageView) v.findViewById(R.id.img_setting);
		img_jiantou_right = (ImageView) v.findViewById(R.id.img_jiantou_right);
		// The dot is shown when either the static MessageVO.REDSIGN flag is set or the stored user
		// has isSign equal to "1"; initView only ever shows it, and hiding it is left to the
		// message branch of onClick.
		if(MessageVO.REDSIGN || "1".equals(user.isSign)){
			red_mine.setVisibility(View.VISIBLE);
		}
		
		// Besides null and empty, a nickname that is exactly two double-quote characters is
		// skipped too, leaving the layout's own text in tv_mine_mobile.
		if(user.nickname != null&&!user.nickname.isEmpty()
				&&!"\"\"".equals(user.nickname)){//昵称值不为null也不为空字符串
			
			tv_mine_mobile.setText(user.nickname);
		}
		
		img_userpic = (ImageView) v.findViewById(R.id.img_userpic);
		layout_mytopic = (LinearLayout) v.findViewById(R.id.layout_mytopic);
		layout_myatten = (LinearLayout) v.findViewById(R.id.layout_myatten);
		layout_mycart = (LinearLayout) v.findViewById(R.id.layout_mycart);
		layout_myorder = (LinearLayout) v.findViewById(R.id.layout_myorder);
		layout_myservice = (LinearLayout) v.findViewById(R.id.layout_myservice);
		layout_mycar  = (LinearLayout) v.findViewById(R.id.layout_mycar);
		layout_mymessage = (LinearLayout) v.findViewById(R.id.layout_mymessage);
		tv_carNum = (TextView) v.findViewById(R.id.tv_carNum);

		// Only null takes the nameless greeting; an empty username still takes the first branch
		// and leaves the name slot blank.
		if (user.username!= null) {
			tv_carNum.setText("车友"+user.username+"，欢迎您!");
		}else{
			tv_carNum.setText("车友欢迎您!");
		}
		// This compares the six characters before the last one with "defult". For example,
		// "a/defult/" has length 9, so substring(2, 8) gives "defult" and the default photo is
		// shown. A shorter avatar is loaded as it is.
		if(user.avatar!= null&&user.avatar.length()>=7
				&&"defult".equals(user.avatar.substring(user.avatar.length()-7, user.avatar.length()-1))){
			img_userpic.setImageResource(R.drawable.default_photo);
		}else if(user.avatar != null){
			BitmapHelp.getBitmapPhoto(getActivity()).display(img_userpic, user.avatar);
		}else{
			// A null avatar gets the same default photo as the "defult" case.
			img_userpic.setImageResource(R.drawable.default_photo);
		}
	
		// All ten views share this fragment as their listener, and onClick tells them apart by
		// view id.
		img_jiantou_right.setOnClickListener(this);
		img_userpic.setOnClickListener(this);
		layout_mytopic.setOnClickListener(this);
		layout_myatten.setOnClickListener(this);
		layout_mycart.setOnClickListener(this);
		layout_myorder.setOnClickListener(this);
		layout_myservice.setOnClickListener(this);
		layout_mycar.setOnClickListener(this);
		layout_mymessage.setOnClickListener(this);
		img_setting.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The arrow and the avatar both open UserInfoActivity for a result under request code 100,
		// the code that onActivityResult checks.
		case R.id.img_jiantou_right:
			intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.img_userpic:
			intent = new Intent(getActivity(), UserInfoActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.img_setting:
			// The other entries start their screen without expecting a result and slide it in from
			// the right while the current one leaves to the left.
			intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_mytopic:
			intent = new Intent(getActivity(), MyTopicActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_myatten:
			intent = new Intent(getActivity(), MyAttentionActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_mycart:
			intent = new Intent(getActivity(), ShoppingCartActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_myorder:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_myservice:
			intent = new Intent(getActivity(), MyServiceActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_mycar:
			intent = new Intent(getActivity(), MyCarsActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.layout_mymessage:
			// Opening messages hides the dot, resets the static flag and saves isSign as "0"
			// before the screen starts, so a later initView keeps the dot hidden unless REDSIGN is
			// set again.
			red_mine.setVisibility(View.GONE);
			MessageVO.REDSIGN =false;
			user.isSign="0";
			UserBean.saveUserToDb(context,user);
			intent = new Intent(getActivity(), MessageActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return under request code 100 is handled; a cancel or any other code
		// leaves the page as it was.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			
			String url = data.getStringExtra("picUrl");
			name = data.getStringExtra("name");
			address = data.getStringExtra("address");
			city = data.getStringExtra("city");
			nickname= data.getStringExtra("nickname");
			// The stored user is reloaded and its avatar takes priority; picUrl is used only when
			// that avatar is null and picUrl is non-empty, so with a null stored avatar and picUrl
			// "p.jpg" the view loads "p.jpg".
			user = UserBean.getUserInfo(context);
			if(user.avatar != null){
				BitmapHelp.getBitmapPhoto(getActivity()).display(img_userpic,user.avatar);
			}else if( url != null && !"".equals(url)){
				userPic = url;
				BitmapHelp.getBitmapPhoto(getActivity()).display(img_userpic,url);
			}
			// Nickname and greeting are taken from the extras, not from the reloaded user.
			tv_mine_mobile.setText(nickname);
			tv_carNum.setText("车友" + name + "，欢迎您");
		}
	}
}
