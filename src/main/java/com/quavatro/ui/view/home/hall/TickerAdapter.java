/*
 * Supplies ticker banners to a Gallery so that it appears to scroll without end. With two or more
 * items, getCount reports Integer.MAX_VALUE and each position is folded back onto the list by
 * modulo. getView creates a TickerCell as wide as the screen and of the given height, then binds
 * it.
 */
package com.quavatro.ui.view.home.hall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.quavatro.R;
import com.quavatro.data.model.TickerModel;
import com.quavatro.ui.adapter.SimpleListAdapter;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.view.home.cell.TickerCell;

/**
 * 无线滚动TICKER的adapter
 * 
 */
public final class TickerAdapter extends SimpleListAdapter<TickerModel> {

	private Context context;
	private LayoutInflater inflater;
	private int cellHeight = 0;

    private final String tag = "quavatro.ticke.adapter";

	public TickerAdapter(Context context, int cellHeight) {
		this.cellHeight = cellHeight;
		this.context = context;
		inflater = LayoutInflater.from( context );
	}

	@Override
	public int getCount() {
		
		int count = items == null ? 0 : items.size();
		
		if( count == 0 ) {
			
			return 0;
			
		} else if( count == 1 ) {
			
			return 1;
			
		} else {
			
			// Positions are later wrapped by the list size; e.g. with 3 items, position 7 maps to
			// 7 % 3 = 1.
			return Integer.MAX_VALUE;
			
		}
	}

	@Override
	public Object getItem( int position ) {
		
        position =  position %  items.size();
        
		return items == null ? null : items.get( position );
		
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		View v = convertView;
		
		if( v == null ) {
			
			// The layout root must be a TickerCell because it is cast below; sizing happens only
			// for new views, so recycled ones keep the width they were created with.
			v = inflater.inflate( R.layout.main_hall_ticker_cell, null );
	
			int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
			
			Gallery.LayoutParams lp = new Gallery.LayoutParams( screenWidth, cellHeight );
			
			v.setLayoutParams(lp);
			
			((TickerCell)v).setImageSize( screenWidth, cellHeight );
		}
		
		 CellBindable cell = ( CellBindable ) v;
		 
         position =  position %  items.size();
         
         cell.bind(getItem(position),position);

		return v;
		
	}
}
