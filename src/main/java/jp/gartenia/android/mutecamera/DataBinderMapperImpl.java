/*
 * Supplies the data binding mapper for this module. Every lookup answers null or 0, and
 * collectDependencies hands the framework the library's base adapters mapper as the only other
 * mapper to consult.
 */
package jp.gartenia.android.mutecamera;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray EMPTY_SPARSE = new SparseIntArray(0);

    // No layout of this module uses data binding, so no layout id, tag or BR id maps to anything
    // here.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 means the tag names no known layout.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single mapper added below, and each call builds a new list.
        ArrayList<DataBinderMapper> candidates = new ArrayList<>(1);
        candidates.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return candidates;
    }
}
