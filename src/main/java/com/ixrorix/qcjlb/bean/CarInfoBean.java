/*
 * Holds one user's car record, wraps the car-related server calls and keeps a one-row local copy
 * of the chosen car. The four request methods each fill a HashMap of form fields and hand it to a
 * new MyAsyncTask for a fixed endpoint. The reply reaches only the caller's IAsyncListener;
 * nothing is returned. saveCarToDb and getCarInfo(Context) share the xUtils DbUtils table for this
 * class and the static mCar, so the car saved last is what later reads return.
 */
package com.ixrorix.qcjlb.bean;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ixrorix.qcjlb.util.network.MyAsyncTask;

import java.util.HashMap;
import java.util.List;

/**
 * 保存选择的车信息
 */
public class CarInfoBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    /*保存车型的实例*/
    private static CarInfoBean mCar;
    //汽车id
    public String id;
    //汽车车牌号
    public String memberCarNumber;
    //汽车排量
    public String memberCarNum;
    //保养汽车公里数
    public String memberCarS;
    //汽车品牌性质
    public String memberCarBrandType;
    //创建汽车的时间
    public String memberCarT;
    /**
     * Set only by the nine-argument constructor from b_id; no request method sends it, nor T_id or
     * S_id.
     */
    public String B_id;
    //汽车型号名字
    public String T_id;
    //汽车等级
    public String S_id;
    //用户id
    public String uid;
    // 获取用戶汽車的信息  //删除
    public static final String CARINFO = "101.1/user/user_getUsercarInfo";
    /**
     * These paths match the endpoints the request methods call, but those methods use full literal
     * URLs, so editing a constant here changes no request.
     */
    public static final String Delete = "101.1/user/user_deleteCarByid";
    public static final String UpdateCarInfo = "101.1/user/user_updateUserCar";
    public static final String SubCarInfo = "101.1/user/user_insertUserCar";
    //汽车集合
    public static List<CarInfoBean> carInfoBeans;

    /**
     * getCarInfo(Context) uses this constructor to make the empty fallback it returns when no car
     * is stored.
     */
    public CarInfoBean() {
    }

    /**
     * Copies all nine values as given, without checks; uid is left unset.
     */
    public CarInfoBean(String id, String memberCarNumber, String memberCarNum, String memberCarS, String memberCarBrandType, String memberCarT, String b_id, String t_id, String s_id) {
        this.id = id;
        this.memberCarNumber = memberCarNumber;
        this.memberCarNum = memberCarNum;
        this.memberCarS = memberCarS;
        this.memberCarBrandType = memberCarBrandType;
        this.memberCarT = memberCarT;
        B_id = b_id;
        T_id = t_id;
        S_id = s_id;
    }

    /**
     * 根据用户ID 获取用户的汽车的信息
     *
     * @param context
     * @param listener
     */
    public static void getCarInfo(Context context, MyAsyncTask.IAsyncListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id from UserBean.getUserInfo goes under the key id here, whereas SubCarInfo
        // sends it as uid.
        params.put("id", UserBean.getUserInfo(context).id);
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, "http://api.motorclub.example:8080/101.1/user/user_getUsercarInfo", 0);
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 删除汽车资料
     *
     * @param context
     * @param listener
     * @param id       汽车id
     */
    public static void delCarInfo(Context context, MyAsyncTask.IAsyncListener listener, String id) {
        HashMap<String, String> params = new HashMap<>();
        // The car's id is the only field sent.
        params.put("id", id);
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, "http://api.motorclub.example:8080/101.1/user/user_deleteCarByid", 0);
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 编辑汽车资料
     */
    public static void UpdateCarInfo(Context context, MyAsyncTask.IAsyncListener listener, CarInfoBean carBean) {
        HashMap<String, String> params = new HashMap<>();
        // Sends id plus five car fields; B_id, T_id, S_id and uid are not part of the form.
        params.put("id", carBean.id);
        params.put("memberCarNumber", carBean.memberCarNumber);
        params.put("memberCarNum", carBean.memberCarNum);
        params.put("memberCarBrandType", carBean.memberCarBrandType);
        params.put("memberCarS", carBean.memberCarS);
        params.put("memberCarT", carBean.memberCarT);
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, "http://api.motorclub.example:8080/101.1/user/user_updateUserCar");
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 保存汽车资料
     *
     * @param context
     * @param listener
     */
    public static void SubCarInfo(Context context, MyAsyncTask.IAsyncListener listener, CarInfoBean carBean) {
        HashMap<String, String> params = new HashMap<>();
        // A new car has no id yet, so the owner goes as uid from UserBean, with the same five car
        // fields UpdateCarInfo sends.
        params.put("uid", UserBean.getUserInfo(context).id);
        params.put("memberCarNumber", carBean.memberCarNumber);
        params.put("memberCarNum", carBean.memberCarNum);
        params.put("memberCarBrandType", carBean.memberCarBrandType);
        params.put("memberCarS", carBean.memberCarS);
        params.put("memberCarT", carBean.memberCarT);
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, "http://api.motorclub.example:8080/101.1/user/user_insertUserCar");
        myAsyncTask.setAsyncCallBack(listener);
        myAsyncTask.execute(params);
    }

    /**
     * 保存汽车信息
     *
     * @param carBean
     */
    public static void saveCarToDb(Context mContext, CarInfoBean carBean) {
        // A null context or car skips the write without any error.
        if (mContext != null && carBean != null) {
            DbUtils db = DbUtils.create(mContext);
            try {
                // Clearing the table first keeps at most one stored car, so findFirst in
                // getCarInfo reads the latest save; if save then throws, the table is left empty
                // and the error is only printed.
                db.deleteAll(CarInfoBean.class);
                db.save(carBean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取存信息
     *
     * @return
     */
    public static CarInfoBean getCarInfo(Context mContext) {
        // mCar is created once and kept across calls, so with an empty table the method returns
        // the car it returned before, or an empty bean the first time; it never returns null.
        if (mCar == null) {
            mCar = new CarInfoBean();
        }
        try {
            DbUtils.create(mContext).findAll(CarInfoBean.class);
            // Since saveCarToDb keeps at most one row, the first row is the car saved last; a null
            // result leaves mCar as it was.
            CarInfoBean car = DbUtils.create(mContext).findFirst(CarInfoBean.class);
            if (car != null) {
                mCar = car;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mCar;
    }
}
