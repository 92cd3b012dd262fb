/*
 * Maps layout resource ids to data-binding classes for five layouts. A static table turns each
 * R.layout id into a small local constant, and getDataBinder looks that up, requires the root
 * view's tag to name the same layout, and builds the matching BindingImpl. Layouts not in the
 * table yield null, leaving them to other mappers such as the one collectDependencies returns.
 */
package com.galdador.up2m;

import databinding.ActivityLanguageFirstOpenBindingImpl;
import databinding.ItemLanguageFirstOpenAppBindingImpl;
import databinding.LayoutAppIntroAdsNativeBindingImpl;
import databinding.LayoutLanguageFirstAdsNativeBindingImpl;
import databinding.LayoutPermissionFirstAdsNativeBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not one of these five.
   */
  private static final int LAYOUT_ACTIVITYLANGUAGEFIRSTOPEN = 1;

  private static final int LAYOUT_ITEMLANGUAGEFIRSTOPENAPP = 2;

  private static final int LAYOUT_LAYOUTAPPINTROADSNATIVE = 3;

  private static final int LAYOUT_LAYOUTLANGUAGEFIRSTADSNATIVE = 4;

  private static final int LAYOUT_LAYOUTPERMISSIONFIRSTADSNATIVE = 5;

  /**
   * Initial capacity 5 matches the five entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_language_first_open, LAYOUT_ACTIVITYLANGUAGEFIRSTOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_language_first_open_app, LAYOUT_ITEMLANGUAGEFIRSTOPENAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_app_intro_ads_native, LAYOUT_LAYOUTAPPINTROADSNATIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_language_first_ads_native, LAYOUT_LAYOUTLANGUAGEFIRSTADSNATIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_permission_first_ads_native, LAYOUT_LAYOUTPERMISSIONFIRSTADSNATIVE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The library's base-adapters mapper is the single dependency registered here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
    // Example: R.layout.item_language_first_open_app maps to 2, selecting the
    // ItemLanguageFirstOpenAppBindingImpl case; an unregistered layout maps to 0 and falls through
    // to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be matched, so this throws rather than
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLANGUAGEFIRSTOPEN: {
          // The tag must equal the layout/<name>_0 string exactly; any other tag on a known layout
          // throws IllegalArgumentException instead of returning null.
          if ("layout/activity_language_first_open_0".equals(tag)) {
            return new ActivityLanguageFirstOpenBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_language_first_open is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLANGUAGEFIRSTOPENAPP: {
          if ("layout/item_language_first_open_app_0".equals(tag)) {
            return new ItemLanguageFirstOpenAppBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for item_language_first_open_app is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTAPPINTROADSNATIVE: {
          if ("layout/layout_app_intro_ads_native_0".equals(tag)) {
            return new LayoutAppIntroAdsNativeBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for layout_app_intro_ads_native is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLANGUAGEFIRSTADSNATIVE: {
          if ("layout/layout_language_first_ads_native_0".equals(tag)) {
            return new LayoutLanguageFirstAdsNativeBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for layout_language_first_ads_native is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPERMISSIONFIRSTADSNATIVE: {
          if ("layout/layout_permission_first_ads_native_0".equals(tag)) {
            return new LayoutPermissionFirstAdsNativeBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for layout_permission_first_ads_native is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
