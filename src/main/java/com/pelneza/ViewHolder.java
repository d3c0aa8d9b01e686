/*
 * Plain holder that pairs a TextView with a CheckBox through package-visible fields and has no
 * behaviour of its own.
 */
package com.pelneza;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
	TextView textView;
	CheckBox checkBox;
}
