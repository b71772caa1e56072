/*
 * Binds a fence screen's view model to its views: five radius buttons, a fence name, a value text
 * and a map image. Observable changes and setViewModel set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the object lock, re-reads only
 * the view-model fields whose bits are set, and then pushes the results into the views. The radius
 * value decides which of the 100, 200, 500, 1000 or 2000 buttons is drawn as selected. Five small
 * listener classes forward clicks on those buttons to the view model while one is set.
 */
package com.zy.elecyc.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.amap.api.maps.MapView;
import com.zy.elecyc.R;

import app.device.control.DeviceBindingAdapters;
import app.device.control.FenceViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.appcompat.content.res.AppCompatResources;

public class FenceActivityBindingImpl extends FenceActivityBinding {

    /**
     * Maps four layout view ids to their slots in the bindings array that mapBindings fills, 19 to
     * 22; slots 0 to 18 hold the root and the views this class writes to.
     */
    private static final SparseIntArray sViewIds;

    static {
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.map_view, 19);
        sViewIds.put(R.id.iv_back, 20);
        sViewIds.put(R.id.ll_bottom, 21);
        sViewIds.put(R.id.et_fence_name, 22);
    }

    /**
     * Listener holders are created on first use in executeBindings and then kept, so later rebinds
     * only swap the view model inside them rather than allocating new objects.
     */
    private Range200ClickListener range200ClickListener;
    private Range100ClickListener range100ClickListener;
    private Range500ClickListener range500ClickListener;
    private Range2000ClickListener range2000ClickListener;
    private Range1000ClickListener range1000ClickListener;

    /**
     * Views taken from bindings slots 0 to 18; only executeBindings writes to them after
     * construction.
     */
    private final RelativeLayout rootLayout;
    private final LinearLayout layoutRange100;
    private final LinearLayout layoutRange1000;
    private final TextView textRange1000;
    private final TextView textRange1000Unit;
    private final LinearLayout layoutRange2000;
    private final TextView textRange2000;
    private final TextView textRange2000Unit;
    private final TextView textFenceValue;
    private final TextView textFenceName;
    private final ImageView imageFenceMap;
    private final TextView textRange100;
    private final TextView textRange100Unit;
    private final LinearLayout layoutRange200;
    private final TextView textRange200;
    private final TextView textRange200Unit;
    private final LinearLayout layoutRange500;
    private final TextView textRange500;
    private final TextView textRange500Unit;

    public FenceActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // A slot count of 23 covers indices 0 to 22: the root, the eighteen bound views and the
        // four id-mapped views from sViewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, null, sViewIds));
    }

    private FenceActivityBindingImpl(DataBindingComponent bindingComponent, View root,
                            Object[] bindings) {
        // The 4 passed up is the number of observables this binding may register, matching local
        // field ids 0 to 3 in onFieldChange; slots 22, 20, 21 and 19 become the superclass's
        // views.
        super(bindingComponent, root, 4,
                (EditText) bindings[22],
                (ImageView) bindings[20],
                (LinearLayout) bindings[21],
                (MapView) bindings[19]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Each captured view has its tag reset to null, because the layout's binding tags are only
        // needed for mapBindings to locate the views; the same is done for the other seventeen
        // views below.
        this.rootLayout.setTag(null);
        this.layoutRange100 = (LinearLayout) bindings[1];
        this.layoutRange100.setTag(null);
        this.layoutRange1000 = (LinearLayout) bindings[10];
        this.layoutRange1000.setTag(null);
        this.textRange1000 = (TextView) bindings[11];
        this.textRange1000.setTag(null);
        this.textRange1000Unit = (TextView) bindings[12];
        this.textRange1000Unit.setTag(null);
        this.layoutRange2000 = (LinearLayout) bindings[13];
        this.layoutRange2000.setTag(null);
        this.textRange2000 = (TextView) bindings[14];
        this.textRange2000.setTag(null);
        this.textRange2000Unit = (TextView) bindings[15];
        this.textRange2000Unit.setTag(null);
        this.textFenceValue = (TextView) bindings[16];
        this.textFenceValue.setTag(null);
        this.textFenceName = (TextView) bindings[17];
        this.textFenceName.setTag(null);
        this.imageFenceMap = (ImageView) bindings[18];
        this.imageFenceMap.setTag(null);
        this.textRange100 = (TextView) bindings[2];
        this.textRange100.setTag(null);
        this.textRange100Unit = (TextView) bindings[3];
        this.textRange100Unit.setTag(null);
        this.layoutRange200 = (LinearLayout) bindings[4];
        this.layoutRange200.setTag(null);
        this.textRange200 = (TextView) bindings[5];
        this.textRange200.setTag(null);
        this.textRange200Unit = (TextView) bindings[6];
        this.textRange200Unit.setTag(null);
        this.layoutRange500 = (LinearLayout) bindings[7];
        this.layoutRange500.setTag(null);
        this.textRange500 = (TextView) bindings[8];
        this.textRange500.setTag(null);
        this.textRange500Unit = (TextView) bindings[9];
        this.textRange500Unit.setTag(null);
        // The root tag links the root view back to this binding, and invalidateAll then marks
        // everything dirty so the first executeBindings pass fills every view.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x20 is the invalidate-all bit and lies inside every mask tested in executeBindings
            // (0x31, 0x30, 0x32, 0x34, 0x38), so one pass refreshes all views. Assigning instead
            // of OR-ing drops any finer bits already pending, since 0x20 covers them.
            mDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any dirty bit is set, reading the flags under the same lock
        // that the setters and executeBindings use.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(FenceViewModel ViewModel) {
        // The model is stored first, then bit 0x10 is set. Because 0x10 is in every mask in
        // executeBindings, a new view model re-reads and re-registers all four observables and
        // rebuilds the click listeners.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // Observers of this binding hear that its viewModel variable changed before the rebind is
        // scheduled.
        notifyPropertyChanged(com.zy.elecyc.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false and leaves the binding
        // unchanged, and a value of the wrong type fails the cast.
        if (com.zy.elecyc.BR.viewModel == variableId) {
            setViewModel((FenceViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow the updateRegistration calls in executeBindings: 0 is name, 1 is
        // radius, 2 is address and 3 is imageUrl. An unknown id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeNameField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeRangeField((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeValueField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeImageUrlField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNameField(androidx.databinding.ObservableField<java.lang.String> NameField, int fieldId) {
        // Only a whole-object change (BR._all) sets the name bit 0x1 and returns true; a
        // notification for any other property id is ignored. The three handlers below follow the
        // same rule with bits 0x2, 0x4 and 0x8.
        if (fieldId == com.zy.elecyc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRangeField(androidx.databinding.ObservableInt RangeField, int fieldId) {
        if (fieldId == com.zy.elecyc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeValueField(androidx.databinding.ObservableField<java.lang.String> ValueField, int fieldId) {
        if (fieldId == com.zy.elecyc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeImageUrlField(androidx.databinding.ObservableField<java.lang.String> ImageUrlField, int fieldId) {
        if (fieldId == com.zy.elecyc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed in one locked step, so a change that arrives during this
        // pass sets fresh bits and schedules another rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FenceViewModel viewModel = mViewModel;
        String viewModelNameGet = null;
        String viewModelFenceValueGet = null;
        String viewModelImageUrlGet = null;
        Range200ClickListener range200Listener = null;
        Range100ClickListener range100Listener = null;
        Range500ClickListener range500Listener = null;
        Range2000ClickListener range2000Listener = null;
        Range1000ClickListener range1000Listener = null;
        Drawable layoutRange100Background = null;
        Drawable layoutRange200Background = null;
        Drawable layoutRange500Background = null;
        Drawable layoutRange1000Background = null;
        Drawable layoutRange2000Background = null;
        int textRange100Color = 0;
        int textRange100UnitColor = 0;
        int textRange200Color = 0;
        int textRange200UnitColor = 0;
        int textRange500Color = 0;
        int textRange500UnitColor = 0;
        int textRange1000Color = 0;
        int textRange1000UnitColor = 0;
        int textRange2000Color = 0;
        int textRange2000UnitColor = 0;

        // 0x3f covers every bit a change can set, so the read phase is skipped when nothing is
        // dirty. For example, a name change alone leaves 0x1, which matches only the 0x31 tests,
        // so only the fence name text is recomputed and set.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                ObservableField<String> viewModelName = null;
                if (viewModel != null) {
                    viewModelName = viewModel.name;
                }
                // Registers the current name observable under local id 0 so its later changes
                // arrive as onFieldChange(0, ...). Without a view model, null is registered and
                // the name text stays null.
                updateRegistration(0, viewModelName);
                if (viewModelName != null) {
                    viewModelNameGet = viewModelName.get();
                }
            }
            // Listeners are only produced when a view model exists. Otherwise the five locals stay
            // null, and the setOnClickListener calls below clear any earlier click handling.
            if ((dirtyFlags & 0x30L) != 0 && viewModel != null) {
                if (range200ClickListener == null) {
                    range200ClickListener = new Range200ClickListener();
                }
                // setValue points the reused holder at the current view model and returns the
                // holder itself, or null when given null.
                range200Listener = range200ClickListener.setValue(viewModel);
                if (range100ClickListener == null) {
                    range100ClickListener = new Range100ClickListener();
                }
                range100Listener = range100ClickListener.setValue(viewModel);
                if (range500ClickListener == null) {
                    range500ClickListener = new Range500ClickListener();
                }
                range500Listener = range500ClickListener.setValue(viewModel);
                if (range2000ClickListener == null) {
                    range2000ClickListener = new Range2000ClickListener();
                }
                range2000Listener = range2000ClickListener.setValue(viewModel);
                if (range1000ClickListener == null) {
                    range1000ClickListener = new Range1000ClickListener();
                }
                range1000Listener = range1000ClickListener.setValue(viewModel);
            }
            if ((dirtyFlags & 0x32L) != 0) {
                ObservableInt viewModelRange = null;
                if (viewModel != null) {
                    viewModelRange = viewModel.radius;
                }
                updateRegistration(1, viewModelRange);
                // Without a view model or radius observable the radius counts as 0, which selects
                // none of the five buttons.
                int viewModelRangeGet = 0;
                if (viewModelRange != null) {
                    viewModelRangeGet = viewModelRange.get();
                }
                // Selection is an exact match on the radius: 500 marks only the 500 button, while
                // a value such as 300 marks none of them.
                boolean range2000Selected = viewModelRangeGet == 2000;
                boolean range200Selected = viewModelRangeGet == 200;
                boolean range500Selected = viewModelRangeGet == 500;
                boolean range100Selected = viewModelRangeGet == 100;
                boolean range1000Selected = viewModelRangeGet == 1000;
                if ((dirtyFlags & 0x32L) != 0) {
                    if (range2000Selected) {
                        dirtyFlags |= 0x800L | 0x2000000L | 0x800000000L;
                    } else {
                        dirtyFlags |= 0x400L | 0x1000000L | 0x400000000L;
                    }
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (range200Selected) {
                        dirtyFlags |= 0x200L | 0x2000L | 0x80000000L;
                    } else {
                        dirtyFlags |= 0x100L | 0x1000L | 0x40000000L;
                    }
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (range500Selected) {
                        dirtyFlags |= 0x80L | 0x20000000L | 0x200000000L;
                    } else {
                        dirtyFlags |= 0x40L | 0x10000000L | 0x100000000L;
                    }
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (range100Selected) {
                        dirtyFlags |= 0x8000L | 0x80000L | 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000L | 0x40000L | 0x4000000L;
                    }
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (range1000Selected) {
                        dirtyFlags |= 0x20000L | 0x200000L | 0x800000L;
                    } else {
                        dirtyFlags |= 0x10000L | 0x100000L | 0x400000L;
                    }
                }
                // Each button takes its colours and background from its own flag. For example,
                // radius 1000 gives layoutRange1000 fence_select_bg and both of its texts
                // fence_select_meter. The other four buttons get shape_white_17dp, with
                // fence_unselect_meter for the number and fence_unselect_meter_unit for the unit.
                textRange2000UnitColor = ViewDataBinding.getColorFromResource(this.textRange2000Unit,
                        range2000Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter_unit);
                layoutRange2000Background = AppCompatResources.getDrawable(this.layoutRange2000.getContext(),
                        range2000Selected ? R.drawable.fence_select_bg : R.drawable.shape_white_17dp);
                textRange2000Color = ViewDataBinding.getColorFromResource(this.textRange2000,
                        range2000Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter);
                textRange200Color = ViewDataBinding.getColorFromResource(this.textRange200,
                        range200Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter);
                layoutRange200Background = AppCompatResources.getDrawable(this.layoutRange200.getContext(),
                        range200Selected ? R.drawable.fence_select_bg : R.drawable.shape_white_17dp);
                textRange200UnitColor = ViewDataBinding.getColorFromResource(this.textRange200Unit,
                        range200Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter_unit);
                textRange500Color = ViewDataBinding.getColorFromResource(this.textRange500,
                        range500Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter);
                layoutRange500Background = AppCompatResources.getDrawable(this.layoutRange500.getContext(),
                        range500Selected ? R.drawable.fence_select_bg : R.drawable.shape_white_17dp);
                textRange500UnitColor = ViewDataBinding.getColorFromResource(this.textRange500Unit,
                        range500Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter_unit);
                layoutRange100Background = AppCompatResources.getDrawable(this.layoutRange100.getContext(),
                        range100Selected ? R.drawable.fence_select_bg : R.drawable.shape_white_17dp);
                textRange100Color = ViewDataBinding.getColorFromResource(this.textRange100,
                        range100Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter);
                textRange100UnitColor = ViewDataBinding.getColorFromResource(this.textRange100Unit,
                        range100Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter_unit);
                textRange1000Color = ViewDataBinding.getColorFromResource(this.textRange1000,
                        range1000Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter);
                layoutRange1000Background = AppCompatResources.getDrawable(this.layoutRange1000.getContext(),
                        range1000Selected ? R.drawable.fence_select_bg : R.drawable.shape_white_17dp);
                textRange1000UnitColor = ViewDataBinding.getColorFromResource(this.textRange1000Unit,
                        range1000Selected ? R.color.fence_select_meter : R.color.fence_unselect_meter_unit);
            }
            // The address observable is registered under local id 2, and its string feeds
            // textFenceValue.
            if ((dirtyFlags & 0x34L) != 0) {
                ObservableField<String> viewModelFenceValue = null;
                if (viewModel != null) {
                    viewModelFenceValue = viewModel.address;
                }
                updateRegistration(2, viewModelFenceValue);
                if (viewModelFenceValue != null) {
                    viewModelFenceValueGet = viewModelFenceValue.get();
                }
            }
            // The image URL observable is registered under local id 3; its string, possibly null,
            // is handed to DeviceBindingAdapters.loadImage below.
            if ((dirtyFlags & 0x38L) != 0) {
                ObservableField<String> viewModelImageUrl = null;
                if (viewModel != null) {
                    viewModelImageUrl = viewModel.imageUrl;
                }
                updateRegistration(3, viewModelImageUrl);
                if (viewModelImageUrl != null) {
                    viewModelImageUrlGet = viewModelImageUrl.get();
                }
            }
        }
        // Views are written only after every value has been read. The write phase uses the same
        // masks as the read phase, so a view is touched only when its source bit, 0x10 or 0x20 is
        // set.
        if ((dirtyFlags & 0x32L) != 0) {
            ViewBindingAdapter.setBackground(this.layoutRange100, layoutRange100Background);
            ViewBindingAdapter.setBackground(this.layoutRange1000, layoutRange1000Background);
            this.textRange1000.setTextColor(textRange1000Color);
            this.textRange1000Unit.setTextColor(textRange1000UnitColor);
            ViewBindingAdapter.setBackground(this.layoutRange2000, layoutRange2000Background);
            this.textRange2000.setTextColor(textRange2000Color);
            this.textRange2000Unit.setTextColor(textRange2000UnitColor);
            this.textRange100.setTextColor(textRange100Color);
            this.textRange100Unit.setTextColor(textRange100UnitColor);
            ViewBindingAdapter.setBackground(this.layoutRange200, layoutRange200Background);
            this.textRange200.setTextColor(textRange200Color);
            this.textRange200Unit.setTextColor(textRange200UnitColor);
            ViewBindingAdapter.setBackground(this.layoutRange500, layoutRange500Background);
            this.textRange500.setTextColor(textRange500Color);
            this.textRange500Unit.setTextColor(textRange500UnitColor);
        }
        // Listeners are reassigned whenever the view model changes or everything is invalidated.
        // With a null view model this sets null, and the buttons stop forwarding clicks.
        if ((dirtyFlags & 0x30L) != 0) {
            this.layoutRange100.setOnClickListener(range100Listener);
            this.layoutRange1000.setOnClickListener(range1000Listener);
            this.layoutRange2000.setOnClickListener(range2000Listener);
            this.layoutRange200.setOnClickListener(range200Listener);
            this.layoutRange500.setOnClickListener(range500Listener);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // TextViewBindingAdapter.setText leaves the view untouched when the new text equals
            // the text already shown.
            TextViewBindingAdapter.setText(this.textFenceValue, viewModelFenceValueGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.textFenceName, viewModelNameGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Image loading runs only when the imageUrl observable, the view model or everything
            // changed, so a name or radius change does not reload the image.
            DeviceBindingAdapters.loadImage(this.imageFenceMap, viewModelImageUrlGet);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Forwards a click on the 1000 button to the held view model. executeBindings attaches it only
     * after setValue has received a non-null model.
     */
    public static class Range1000ClickListener implements View.OnClickListener {
        private FenceViewModel value;

        /**
         * Returning null for a null model lets the result go straight to setOnClickListener, where
         * null clears the click handling.
         */
        public Range1000ClickListener setValue(FenceViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.onRange1000Click(view);
        }
    }

    /**
     * Same pattern as Range1000ClickListener, forwarding clicks to onRange2000Click.
     */
    public static class Range2000ClickListener implements View.OnClickListener {
        private FenceViewModel value;

        public Range2000ClickListener setValue(FenceViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.onRange2000Click(view);
        }
    }

    /**
     * Same pattern as Range1000ClickListener, forwarding clicks to onRange500Click.
     */
    public static class Range500ClickListener implements View.OnClickListener {
        private FenceViewModel value;

        public Range500ClickListener setValue(FenceViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.onRange500Click(view);
        }
    }

    /**
     * Same pattern as Range1000ClickListener, forwarding clicks to onRange100Click.
     */
    public static class Range100ClickListener implements View.OnClickListener {
        private FenceViewModel value;

        public Range100ClickListener setValue(FenceViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.onRange100Click(view);
        }
    }

    /**
     * Same pattern as Range1000ClickListener, forwarding clicks to onRange200Click.
     */
    public static class Range200ClickListener implements View.OnClickListener {
        private FenceViewModel value;

        public Range200ClickListener setValue(FenceViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.onRange200Click(view);
        }
    }
}
