package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zy.elecyc.R;
import com.zy.elecyc.module.system.entity.MapResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found by a search; a tap hands the place to the listener.
 */
public class PoiAdapter extends BaseAdapter {

    public interface OnPoiClickListener {
        void onPoiClick(MapResponse.ItemEntity item);
    }

    private final List<MapResponse.ItemEntity> items = new ArrayList<>();
    private OnPoiClickListener onPoiClickListener;

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        this.onPoiClickListener = listener;
    }

    public void setData(List<MapResponse.ItemEntity> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MapResponse.ItemEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(parent.getContext(), R.layout.item_poi, null);
        ((TextView) view.findViewById(R.id.tv_name)).setText(items.get(position).getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPoiClickListener != null) {
                    onPoiClickListener.onPoiClick(items.get(position));
                }
            }
        });
        return view;
    }
}
