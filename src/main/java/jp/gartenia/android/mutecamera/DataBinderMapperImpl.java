package jp.gartenia.android.mutecamera;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray EMPTY_SPARSE = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Only the base adapters mapper is chained, so layouts from other modules are resolved
        // through that dependency alone.
        ArrayList<DataBinderMapper> candidates = new ArrayList<>(1);
        candidates.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return candidates;
    }
}
