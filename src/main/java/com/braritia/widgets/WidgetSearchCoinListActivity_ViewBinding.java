/*
 * Assigns the three annotated view fields of WidgetSearchCoinListActivity by looking them up by id
 * in a given view tree, and nulls them again on unbind. ButterKnife.bind(this) in the activity's
 * onCreate reaches this class by its name, so it must run after setContentView.
 */
package com.braritia.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.R;
import com.braritia.views.EditTextV2;

public class WidgetSearchCoinListActivity_ViewBinding implements Unbinder {
  private WidgetSearchCoinListActivity target;

  public WidgetSearchCoinListActivity_ViewBinding(WidgetSearchCoinListActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public WidgetSearchCoinListActivity_ViewBinding(WidgetSearchCoinListActivity target, View source
      ) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that message.
    target.edittextSearch = Utils.findRequiredViewAsType(source, R.id.edittextSearch, "field 'edittextSearch'", EditTextV2.class);
    target.progressBarSearch = Utils.findRequiredViewAsType(source, R.id.progressBarSearch, "field 'progressBarSearch'", ProgressBar.class);
    target.layoutNoResults = Utils.findRequiredViewAsType(source, R.id.layoutNoResults, "field 'layoutNoResults'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WidgetSearchCoinListActivity target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edittextSearch = null;
    target.progressBarSearch = null;
    target.layoutNoResults = null;
  }
}
