/*
 * Hosts the device list and the video map in one container, switching between them with fragment
 * transactions. finishCreateView places a DeviceListFragment and registers this fragment as its
 * listener. When the list calls updateFragment with VideoMapFragment's class name, a new map
 * fragment is added on top with the list hidden, and the step goes on the back stack so that Back
 * reverses it. Both callbacks also raise mCountFragment on a MainActivity host.
 */
package com.dorrara.activitys.g4module;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.tortetec.example.R;
import com.dorrara.base.RxLazyFragment;
import com.dorrara.entity.DeviceInfo;

public class DVRFragment extends RxLazyFragment implements DeviceListFragment.DeviceListInterface, VideoMapFragment.VideoMapInterface{
    @BindView(R.id.container)
    FrameLayout layout;

    /**
     * Reassigned by each method; a transaction can be committed only once, so a new one is begun
     * every time.
     */
    FragmentTransaction transaction;
    DeviceListFragment deviceListFragment;
    VideoMapFragment videoMapFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.g4_dvrfragment;
    }

    @Override
    public void finishCreateView(Bundle savedInstanceState) {

        transaction = getFragmentManager().beginTransaction();
        //设备列表fragment
        deviceListFragment=new DeviceListFragment();
        transaction.add(R.id.container,deviceListFragment);
        deviceListFragment.setDeviceListInterface(this);
        transaction.commit();

    }

    @Override
    public void updateFragment(String fragmentClassName,DeviceInfo devicemodel) {
        if (this.getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this.getActivity();
            mainActivity.mCountFragment++;
        }

        transaction = getFragmentManager().beginTransaction();

        // Any other class name commits an empty transaction and changes nothing.
        if(fragmentClassName.equals(VideoMapFragment.class.getName())){


            videoMapFragment = new VideoMapFragment().updateData(devicemodel);
            transaction.add(R.id.container, videoMapFragment, VideoMapFragment.class.getName()).hide(deviceListFragment);
            transaction.addToBackStack(VideoMapFragment.class.getName());
            videoMapFragment.setVideoMapInterface(this);
        }

        transaction.commit();

    }

    @Override
    public void VideoMapUpdateFragment(String fragmentClassName) {

        if (this.getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this.getActivity();
            mainActivity.mCountFragment++;
        }

        transaction = getFragmentManager().beginTransaction();
    }
}
