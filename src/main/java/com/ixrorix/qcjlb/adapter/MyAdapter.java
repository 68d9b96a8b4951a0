/*
 * Feeds an expandable list whose groups have titles and whose children show a name, price, count
 * and image, drawn either from cart entries or from order entries. The constructor picks the data
 * set and the sign field, and every callback then branches on sign: 0 reads the cart lists and any
 * other value reads the order lists. Each child map holds its bean under the key "child", and cart
 * group maps hold their title under "group". Group and child views are recycled through holders
 * stored in the view tag.
 */
package com.ixrorix.qcjlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.qcjlb.R;
import com.ixrorix.qcjlb.bean.CartBean;
import com.ixrorix.qcjlb.bean.OrderBean;
import com.ixrorix.qcjlb.util.BitmapHelp;

import java.util.List;
import java.util.Map;

/** 购物车及订单适配器 */
public class MyAdapter extends BaseExpandableListAdapter{

    //Group用数据
    private List<Map<String, String>> group = null;

    //CartBean用数据
    private List<List<Map<String, CartBean>>> cartbean = null;

    //OrderBean用数据
    private List<List<Map<String, OrderBean>>> orderbean = null;

    //判断使用的是CartBean还是OrderBean
    private int sign = 0;

    //设置后所有组的ID均为0
    private String title = null;
    private LayoutInflater inflater;
    private Context context;

	/**
	 * 购物车自定义Adapter
	 * @param context
	 * @param group 父项
	 * @param cartMap 子项(CartBean类型的)
	 */
	public MyAdapter(Context context, List<Map<String, String>> group, List<List<Map<String, CartBean>>> cartMap){
		// Sign is left at 0 here, which routes every callback to the cart lists.
		inflater = LayoutInflater.from(context);
		this.group = group;
		this.cartbean = cartMap;
		this.context = context;
	}

    /**
     * Takes order data with explicit group maps; a sign other than 0 is needed for the order lists
     * to be read.
     */
    public MyAdapter(Context context, List<Map<String, String>> group,
                     List<List<Map<String, OrderBean>>> orderMap, int sign){
        inflater = LayoutInflater.from(context);
        this.group = group;
        this.orderbean = orderMap;
        this.sign = sign;
        this.context = context;
    }

	/**
	 * 订单自定义Adapter
	 * @param context
	 * @param title 标题
	 * @param orderbean 子项(OrderBean类型的)
	 */
	public MyAdapter(Context context, String title, List<List<Map<String, OrderBean>>> orderbean, int sign){
		// group stays null here, so getGroupCount counts the order lists instead.
		inflater = LayoutInflater.from(context);
		this.title = title;
		this.orderbean = orderbean;
		this.sign = sign;
		this.context = context;
	}

    @Override
    public int getGroupCount(){
        // When group maps are present their count wins; otherwise the number of order lists is
        // used, or 0 when that is also null.
        return group == null ? (orderbean == null ? 0 : orderbean.size()) : group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition){

        // Child counts come from the list at the same group index, so the cart or order lists must
        // line up one-for-one with the groups.
        return sign == 0 ? cartbean.get(groupPosition).size() : orderbean.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition){
        // Without group maps this returns the Integer 0 rather than a map.
        return group == null ? 0 : group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition){
        return sign == 0 ? cartbean.get(groupPosition).get(childPosition) : orderbean.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition){
        return title != null ? 0l : groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition){
        return childPosition;
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
        View view; ViewGroupHolder vh;
        if(convertView == null){
            view = newGroupView(parent); //创建对象
            vh = new ViewGroupHolder(view); //获取控件
            view.setTag(vh); //标记控件
        }else{
            view = convertView;
            vh = (ViewGroupHolder)view.getTag();
        }
        if(sign == 0){
            // Cart groups take their title from the "group" entry of the matching group map,
            // converted with toString.
            vh.title.setText(group.get(groupPosition).get("group").toString());
        }else{
            // Every non-cart group shows the order number of its own first child.
            vh.title.setText(orderbean.get(groupPosition).get(0).get("child").getOrderNo());
        }
        view.setClickable(true);
        return view;
    }

    /** 创建父视图 */
    private View newGroupView(ViewGroup viewGroup){
        return inflater.inflate(R.layout.cart_group_title, viewGroup, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
        View view; ViewChildHolder vh;
        if(convertView == null){
            // Children are inflated against the parent for layout params but not attached, because
            // the list attaches them itself.
            view = inflater.inflate(R.layout.order_confirm_child, parent, false);
            vh = new ViewChildHolder(view); //获取控件
            view.setTag(vh); //标记控件
        }else{
            view = convertView;
            vh = (ViewChildHolder)view.getTag();
        }
        if (sign == 0){
            // Cart children show the part name, the price, the count as "x n" and the image loaded
            // from the bean's image address; for example, nums 3 shows "x 3".
            CartBean shopCart = cartbean.get(groupPosition).get(childPosition).get("child");
            vh.title.setText(shopCart.getPartname());
            vh.price.setText(shopCart.getPrice() + "");
            vh.tv_num.setText("x " + shopCart.getNums());
            BitmapHelp.getBitmapUtils(context).display(vh.img_photo,
                                                       shopCart.getImg());
        }else{
            // Order children show the same fields, but the title comes from the order bean's name.
            OrderBean orderBean = orderbean.get(groupPosition).get(childPosition).get("child");
            vh.title.setText(orderBean.getName());
            vh.price.setText(orderBean.getPrice() + "");
            vh.tv_num.setText("x " + orderBean.getNums());
            BitmapHelp.getBitmapUtils(context).display(vh.img_photo,
                                                       orderBean.getImg());
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition){
        return true;
    }

    /** 组视图Holder*/
    class ViewGroupHolder{
        TextView title = null;
        public ViewGroupHolder(View view){
            title = (TextView)view.findViewById(R.id.group_title);
        }
    }

    /** 子视图Holder*/
    class ViewChildHolder{
        TextView title = null;
        TextView price = null;
        TextView tv_num;
        ImageView img_photo;

        public ViewChildHolder(View view){
            title = (TextView)view.findViewById(R.id.childTo);
            price = (TextView)view.findViewById(R.id.tv_price);
            tv_num = (TextView)view.findViewById(R.id.tv_num);
            img_photo = (ImageView) view.findViewById(R.id.img_photo);
        }
    }

}
