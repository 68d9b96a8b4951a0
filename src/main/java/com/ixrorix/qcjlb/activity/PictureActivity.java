/*
 * Full-screen viewer that loads the "url" extra through BitmapHelp's loader, shows the "message"
 * extra beneath it, and closes on a tap.
 */
package com.ixrorix.qcjlb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.util.BitmapHelp;

/** Shows one picture (extra "url") full screen, with the extra "message" below it; a tap closes it. */
public class PictureActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Android this must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture_activity);
		ImageView img_picture = (ImageView) findViewById(R.id.img_picture);
		TextView tv_message = (TextView) findViewById(R.id.tv_message);
		BitmapHelp.getBitmapUtils(this).display(img_picture, getIntent().getStringExtra("url"));
		tv_message.setText(getIntent().getStringExtra("message"));
		// Only the image listens for taps, so a tap on the message text does not close the page.
		img_picture.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
