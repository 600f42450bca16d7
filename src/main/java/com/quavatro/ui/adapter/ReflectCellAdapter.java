/*
 * Builds list rows by reflection. For each new row it calls the view class's Context constructor,
 * even a non-public one, then binds the item and its position through CellBindable. Views that are
 * NotifyPropertyChangedCell first receive this adapter through bindModel. Recycled rows skip
 * construction and are rebound.
 */
package com.quavatro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.cell.NotifyPropertyChangedCell;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 支持ClassView反射的通用adapter
 * 
 **/
public final class ReflectCellAdapter<T> extends BaseHolderAdapter<T> {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			try {
				Constructor<?> defineConstructor;
				// viewClass must declare a constructor taking exactly one Context and must produce
				// a View that implements CellBindable, because the result is cast to CellBindable
				// below.
				defineConstructor = viewClass.getDeclaredConstructor(Context.class);
				defineConstructor.setAccessible(true);
				view = (View) defineConstructor.newInstance(parent.getContext());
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

		if (view instanceof NotifyPropertyChangedCell)
			((NotifyPropertyChangedCell) view).bindModel(this);

		((CellBindable) view).bind(getItem(position), position);

		return view;
	}

	private Class<?> viewClass;

	public ReflectCellAdapter(Class<?> viewClass) {
		this.viewClass = viewClass;
	}
}
