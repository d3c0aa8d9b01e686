/*
 * Lets SimpleAdapter put Bitmap values into ImageViews while still honouring a binder that a
 * caller sets. The constructor installs one internal binder on the base class. setViewBinder only
 * stores the caller's binder, which the internal one asks first.
 */
package com.pelneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** A SimpleAdapter that also binds Bitmap values to ImageViews. */
public class MySimpleAdapter extends SimpleAdapter {
	private ViewBinder viewBinder;

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		// 调用者的ViewBinder先处理，剩下的Bitmap在这里绑定
		super.setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// If the caller's binder returns true it wins. Otherwise a Bitmap aimed at an
				// ImageView is set here, and false leaves the value to SimpleAdapter's own
				// handling.
				if (viewBinder != null && viewBinder.setViewValue(view, data, textRepresentation)) {
					return true;
				}
				if (view instanceof ImageView && data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void setViewBinder(ViewBinder viewBinder) {
		// Not passed to super, so the internal binder stays installed; setting null only drops the
		// caller's step.
		this.viewBinder = viewBinder;
	}
}
