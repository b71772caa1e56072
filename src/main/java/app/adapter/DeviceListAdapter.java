package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zy.elecyc.R;
import com.zy.elecyc.module.user.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import listener.SingleClickListener;

/**
 * The vehicles of the switch-car dialog; the selected one is marked.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final List<DeviceEntity> devices = new ArrayList<>();
    private int selectedIndex = -1;
    private ItemClickListener<DeviceEntity> onItemClickListener;

    public void setData(List<DeviceEntity> data) {
        devices.clear();
        if (data != null) {
            devices.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<DeviceEntity> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceEntity getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(parent.getContext(), R.layout.item_switch_car, null);
        TextView name = view.findViewById(R.id.tv_name);
        name.setText(devices.get(position).getDeviceName());
        name.setSelected(position == selectedIndex);
        view.findViewById(R.id.iv_select).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(devices.get(position), v, position);
                }
            }
        });
        return view;
    }
}
