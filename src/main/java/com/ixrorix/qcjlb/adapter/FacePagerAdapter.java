/*
 * Builds every face-keyboard page up front. The constructor splits FaceBean.getAllFaces into
 * pages, appends a delete key to each, and adds one GridView and one dot per page. It sets the
 * pager's page-change listener so the highlighted dot follows the page. Grid taps are forwarded to
 * the IFaceClicked given later through setIFaceClicked.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.FaceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the face keyboard: grids of faces, each page ending with the delete key, and one
 * dot per page in dotLayout that marks the page shown.
 */
public class FacePagerAdapter extends MyViewPagerAdapter {
	/**
	 * 20 faces plus the delete key make 21 cells, which fill exactly three rows of the 7-column
	 * grid.
	 */
	private static final int PAGE_SIZE = 20;

	public interface IFaceClicked {
		void OnFaceClicked(AdapterView<?> parent, View v, int position, long id);
	}

	private Context context;
	private LinearLayout dotLayout;
	private IFaceClicked iFaceClicked;

	public FacePagerAdapter(Context context, ViewPager viewPager, LinearLayout dotLayout) {
		super(new ArrayList<View>());
		this.context = context;
		this.dotLayout = dotLayout;
		List<FaceBean> faces = FaceBean.getAllFaces();
		// With 45 faces this gives three pages: faces 0–19, 20–39 and 40–44. The last page holds
		// five faces plus the delete key. An empty face list gives no pages and no dots.
		for (int start = 0; start < faces.size(); start += PAGE_SIZE) {
			// The sublist is copied so that adding the delete key does not insert it into the list
			// returned by getAllFaces.
			final List<FaceBean> page = new ArrayList<FaceBean>(faces.subList(start, Math.min(start + PAGE_SIZE, faces.size())));
			page.add(new FaceBean(R.drawable.emotion_del_selector, ""));
			GridView grid = new GridView(context);
			grid.setNumColumns(7);
			grid.setAdapter(new BaseAdapter<FaceBean>(context, page) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView img = convertView == null ? new ImageView(FacePagerAdapter.this.context) : (ImageView) convertView;
					img.setImageResource(beans.get(position).resourceId);
					return img;
				}
			});
			// The reported position is the index within this page, not across all faces. The
			// delete key is always at the page's last index, which is 20 on a full page.
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps made before setIFaceClicked is called are ignored.
					if (iFaceClicked != null) {
						iFaceClicked.OnFaceClicked(parent, view, position, id);
					}
				}
			});
			// views is the list handed to super, so pages added here are counted by getCount.
			views.add(grid);
			ImageView dot = new ImageView(context);
			dot.setPadding(5, 5, 5, 5);
			dotLayout.addView(dot);
		}
		// Highlights the first dot at the start. When there are no dots, the loop does nothing.
		showDot(0);
		// This replaces any page-change listener the pager already had.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	private void showDot(int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			((ImageView) dotLayout.getChildAt(i)).setImageResource(
					i == position ? R.drawable.navigation_selected : R.drawable.navigation_unselected);
		}
	}

	public void setIFaceClicked(IFaceClicked iFaceClicked) {
		this.iFaceClicked = iFaceClicked;
	}
}
