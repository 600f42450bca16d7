/*
 * CommonDialog subclass set up as a list item-click listener; onItemClick has an empty body and
 * ItemListener declares no methods.
 */
package com.quavatro.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

public class ListDialog extends CommonDialog implements AdapterView.OnItemClickListener {

	private ItemListener listener;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected ListDialog(Context context) {
		super(context);
	}

	public interface ItemListener {
	}

}
