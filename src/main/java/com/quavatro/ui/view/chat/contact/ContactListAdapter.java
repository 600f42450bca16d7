package com.quavatro.ui.view.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.data.model.user.ContactModel;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.indexer.SectionIndexAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ContactListAdapter extends SectionIndexAdapter<ContactModel> {

	private Class<?> cellClass;

	public final void setCellClass(final Class<?> cellClass) {
		this.cellClass = cellClass;
	}

	public ContactListAdapter(Activity context) {
		super(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			try {
				Constructor<?> ctor = this.cellClass.getDeclaredConstructor(new Class[] { Context.class });
				ctor.setAccessible(true);
				View view = (View) ctor.newInstance(new Object[] { parent.getContext() });
				convertView = view;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}

		((CellBindable) convertView).bind(getItem(position), position);
		return convertView;
	}

	@Override
	public final String getTextForPosition(int position) {
		return getItem(position).alphabet;
	}
}
