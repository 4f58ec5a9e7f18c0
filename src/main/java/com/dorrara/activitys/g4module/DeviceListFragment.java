/*
 * Shows the user's saved devices as swipeable pages, one page per device followed by a single
 * connect page, with a dot indicator under the pager. On view creation it builds the adapter,
 * restores the persisted device list into the application object, and then retries any bind
 * request left pending under the "saveImei" preference. The application's device list and
 * devicesFragment are kept in the same order: binding inserts at index 0 of both, unbinding
 * removes the same index from both, and each change writes the list back to "devicelist". Updates
 * coming from device pages are passed on to a listener set by the host.
 */
package com.dorrara.activitys.g4module;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.gson.Gson;
import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.dorrara.MyApplication;
import com.dorrara.base.RxLazyFragment;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.api.NetDeviceService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListFragment  extends RxLazyFragment implements DVRDeviceFragment.DVRDeviceInterface, ConnectFragment.ConnectInterface {

    @BindView(R.id.indicator)
    CirclePageIndicator circlePageIndicator;
    @BindView(R.id.viewPager)
    QMUIViewPager viewPager;
    MyFragmentPagerAdapter mfpa;
    /**
     * Pages shown by the pager, in the same order as the application's device list and ending with
     * one connect page. The adapter holds this same list object, so changes here reach it after
     * notifyDataSetChanged.
     */
    ArrayList<Fragment> devicesFragment;
    FragmentManager fm;


    @Override
    public void bindDevice(DeviceInfo deviceInfo) {

        CommonUtil.log(" DeviceListFragment bindDevice success=="+new Gson().toJson(deviceInfo));
        // A device with no name is shown under the default new-device string.
        if(deviceInfo.getName() == null|| TextUtils.isEmpty(deviceInfo.getName()))deviceInfo.setName(getString(R.string.text_new_add_device));
        ((MyApplication)getActivity().getApplication()).getAppListDevices().add(0, deviceInfo);
        DVRDeviceFragment fragment = new DVRDeviceFragment().updateData(deviceInfo);
        fragment.setDvrDeviceInterface(this);
        devicesFragment.add(0,fragment);
        // When the adapter does not exist yet, the pages are only added to the list, and the pager
        // is not refreshed or moved.
        if(mfpa!=null){
            mfpa.setDevicesFragmentList(devicesFragment);
            mfpa.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }

        // The save runs off the calling thread and reads getActivity() only when that thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SPUtils.saveObject(getApplicationContext(),"devicelist",((MyApplication)getActivity().getApplication()).getAppListDevices());
            }
        }).start();
    }

    /**
     * Implemented by the host to receive the type and device that device pages report through
     * updateFragment.
     */
    interface DeviceListInterface {
        void updateFragment(String type, DeviceInfo deviceInfo);

    }

    private DeviceListInterface deviceListInterface;

    public DeviceListInterface getDeviceListInterface() {
        return deviceListInterface;
    }

    public void setDeviceListInterface(DeviceListInterface deviceListInterface) {
        this.deviceListInterface = deviceListInterface;
    }



    @Override
    public void finishCreateView(Bundle state) {
        devicesFragment = new ArrayList<Fragment>();
        initView();
        loadData();
        updateSaveDeviceImei();
    }

    private void updateSaveDeviceImei() {
       // A non-empty value means an IMEI whose bind has not been confirmed yet, and it is retried
       // each time the view is created.
       String saveImei = (String) SPUtils.get(getApplicationContext(),"saveImei","");
       CommonUtil.log("updateSaveDeviceImei saveWifi =="+saveImei);
       if(!TextUtils.isEmpty(saveImei)){
           bindDevice(saveImei);
       }

    }

    private void bindDevice(String saveImei) {
        NetDeviceService netDeviceService = RetrofitHelper.getDeviceAPI();
        // Falls back to 4 when no user id is stored.
        int uid = (int)SPUtils.get(getApplicationContext(),"id",4);
        String Authorization = (String) SPUtils.get(getApplicationContext(),"Authorization","");
        Call<NvResponse> caller = netDeviceService.binding(Authorization, saveImei, "", String.valueOf(uid));
        // Logs only whether a token is present, not the token itself.
        CommonUtil.log("updateSaveDeviceImei bindDevice Authorization=="+(TextUtils.isEmpty(Authorization) ? "empty" : "***"));
        CommonUtil.log("updateSaveDeviceImei bindDevice imei=="+saveImei);
        CommonUtil.log("updateSaveDeviceImei bindDevice uid=="+uid);

        caller.enqueue(new Callback<NvResponse>() {
            @Override
            public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                CommonUtil.log("bindDevice res=="+new Gson().toJson(response.code()));
                // Only successful HTTP responses are examined. Error code 1 adds the device, and
                // 101 clears the pending IMEI without adding anything. Any other code, and any
                // network failure, leaves the IMEI stored, so it is sent again on the next view
                // creation.
                if (response.isSuccessful()) {
                    NvResponse bindRes = response.body();
                    if(bindRes.getErrorCode()==1){//获取成功
                        CommonUtil.log("bindDevice success=="+new Gson().toJson(bindRes));
                        Object data = bindRes.getData();
                        try {
                            // The data arrives as a plain Object, so it is turned back into JSON
                            // text to read its fields by name. If any of the ten fields is
                            // missing, JSONException is only printed, and the pending IMEI stays
                            // set.
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(data));
                            long id = jsonObject.getLong("id");
                            String imei = jsonObject.getString("imei");
                            String tutkuid = jsonObject.getString("tutkuid");
                            String iccid = jsonObject.getString("iccid");
                            String devtype = jsonObject.getString("devtype");
                            String simtype = jsonObject.getString("simtype");
                            String name = jsonObject.getString("name");
                            long createtime = jsonObject.getLong("createtime");
                            long updatetime = jsonObject.getLong("updatetime");
                            String imsi = jsonObject.getString("imsi");
                            DeviceInfo deviceInfo = new DeviceInfo(id,imei,tutkuid,iccid,devtype,simtype,name,createtime,updatetime);
                            deviceInfo.setImsi(imsi);
                            // The pending IMEI is cleared before the device is inserted, so a
                            // later view creation does not send the bind again.
                            SPUtils.put(getApplicationContext(),"saveImei","");

                            bindDevice(deviceInfo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(bindRes.getErrorCode()==101){
                        SPUtils.put(getApplicationContext(),"saveImei","");
                        CommonUtil.log("bindDevice fail=="+new Gson().toJson(bindRes));

                    }
                }
            }

            @Override
            public void onFailure(Call<NvResponse> call, Throwable t) {
                CommonUtil.log("bindDevice onFailure==");
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    protected void loadData() {
        super.loadData();
        Object stored = SPUtils.readObject(getActivity(),"devicelist");
        ArrayList arrayList = stored instanceof ArrayList ? (ArrayList) stored : new ArrayList();
        CommonUtil.log("DeviceListFragment readObject getAppListDevices==》"+Arrays.toString(arrayList.toArray()));
        ((MyApplication)getApplicationContext()).setAppListDevices(arrayList);

        if( ((MyApplication)getActivity().getApplication()).getAppListDevices()!=null&&((MyApplication)getActivity().getApplication()).getAppListDevices().size()>0){
            for(DeviceInfo d : ((MyApplication)getActivity().getApplication()).getAppListDevices()){
                DVRDeviceFragment fragment = new DVRDeviceFragment().updateData(d);
                devicesFragment.add(fragment);
                fragment.setDvrDeviceInterface(this);
            }
        }

        // the connect page always comes after the device pages
        ConnectFragment connectFragment = new ConnectFragment();
        connectFragment.setConnectInterface(this);
        devicesFragment.add(connectFragment);

        // Needs initView to have run first, because mfpa is created there.
        mfpa.notifyDataSetChanged();
    }

    private void initView() {
        // Child pages are managed by this fragment's own child manager, not by the activity's
        // manager.
        fm = getChildFragmentManager();
        mfpa = new MyFragmentPagerAdapter(fm);
        mfpa.setDevicesFragmentList(devicesFragment);
        viewPager.setAdapter(mfpa);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setSnap(false);
        // Marks the first dot as selected before any swipe has happened.
        circlePageIndicator.onPageSelected(0);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.g4_deviceactivity;
    }

    /**
     * Serves pages straight from the shared list. Because getItemPosition always returns
     * POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild every page, and
     * that is how an insert at 0 or a removal in the middle shows up.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> devicesFragmentList;

        public ArrayList<Fragment> getDevicesFragmentList() {
            return devicesFragmentList;
        }

        public void setDevicesFragmentList(ArrayList<Fragment> devicesFragmentList) {
            this.devicesFragmentList = devicesFragmentList;
        }

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return  devicesFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return  devicesFragmentList.size();
        }

        //重写instantiateItem
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void updateFragment(String type, DeviceInfo  deviceInfo) {
        if(deviceListInterface!=null){
            deviceListInterface.updateFragment(type,deviceInfo);
        }
    }

    @Override
    public  synchronized void unBindDevice(DeviceInfo deviceInfo) {
        int i = 0;
        for(Iterator<DeviceInfo> it = ((MyApplication)getActivity().getApplication()).getAppListDevices().iterator(); it.hasNext();){
            DeviceInfo  d = it.next();
              if(deviceInfo.getId() == d.getId()){
                  it.remove();
                  break;
              }
              i++;
        }
        devicesFragment.remove(i);
        mfpa.setDevicesFragmentList(devicesFragment);
        mfpa.notifyDataSetChanged();
        SPUtils.saveObject(getApplicationContext(),"devicelist",((MyApplication)getActivity().getApplication()).getAppListDevices());

    }
}
