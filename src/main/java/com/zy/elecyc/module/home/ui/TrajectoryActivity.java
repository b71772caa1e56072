/*
 * Shows a trajectory map for one id. startTrajectory puts the id in the intent, and onCreate reads
 * it back, builds a TrajectoryViewModel from it and binds that model to the layout. Each lifecycle
 * call is forwarded to the bound map view.
 */
package com.zy.elecyc.module.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zy.elecyc.R;

import base.DataBindingActivity;
import com.zy.elecyc.databinding.TrajectoryActivityBinding;
import app.device.control.TrajectoryViewModel;

public class TrajectoryActivity extends DataBindingActivity<TrajectoryActivityBinding, TrajectoryViewModel> {
    /**
     * The id travels as the int extra "extra_tid", the same key onCreate reads back.
     */
    public static void startTrajectory(Context context, int tid) {
        Intent intent = new Intent(context, TrajectoryActivity.class);
        intent.putExtra("extra_tid", tid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trajectory_activity);
        setTitleBarVisibility(View.GONE);
        // -1 is the fallback when the extra is absent or reading it throws, and it is passed on to
        // the view model unchanged.
        int tid = -1;
        try {
            tid = getIntent().getIntExtra("extra_tid", -1);
        } catch (Exception e) {

        }
        TrajectoryViewModel trajectoryViewModel = new TrajectoryViewModel(tid);
        viewModel = trajectoryViewModel;
        binding.setViewModel(trajectoryViewModel);
        binding.mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        binding.mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause()，暂停地图的绘制
        binding.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume()，重新绘制加载地图
        binding.mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState(outState)，保存地图当前的状态
        binding.mapView.onSaveInstanceState(outState);
    }

    /**
     * Has the public View-parameter signature that a layout onClick handler needs; it just closes
     * the screen.
     */
    public void onClickBack(View v) {
        finish();
    }
}
