package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mapper the data binding runtime creates. It hands each call on to the app's
 * {@link com.minovex.DataBinderMapperImpl} and the mappers that one depends on.
 */
public class DataBinderMapper {
  public static final int TARGET_MIN_SDK = 16;

  private List<DataBinderMapper> mappers;

  // Built on first use: the app's mapper extends this class, so building it in the constructor
  // would recurse.
  private synchronized List<DataBinderMapper> mappers() {
    if (mappers == null) {
      List<DataBinderMapper> list = new ArrayList<>();
      DataBinderMapper impl = new com.minovex.DataBinderMapperImpl();
      list.add(impl);
      list.addAll(impl.collectDependencies());
      mappers = list;
    }
    return mappers;
  }

  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    for (DataBinderMapper mapper : mappers()) {
      ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
      if (binding != null) {
        return binding;
      }
    }
    return null;
  }

  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    for (DataBinderMapper mapper : mappers()) {
      ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
      if (binding != null) {
        return binding;
      }
    }
    return null;
  }

  public int getLayoutId(String tag) {
    for (DataBinderMapper mapper : mappers()) {
      int layoutId = mapper.getLayoutId(tag);
      if (layoutId != 0) {
        return layoutId;
      }
    }
    return 0;
  }

  public String convertBrIdToString(int id) {
    return id == 0 ? "_all" : null;
  }

  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
