/*
 * Shows one banner image for the ticker gallery. The photo view is looked up in onFinishInflate,
 * so the cell must be inflated from XML before bind or setImageSize is called. bind loads the
 * image from a TickerModel, and setImageSize fixes the view's size in pixels.
 */
package com.quavatro.ui.view.home.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.R;
import com.quavatro.data.model.TickerModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;

/**
 *	TICKER CELL
 */
public class TickerCell extends RelativeLayout implements CellBindable {

	private ImageView photoView;
	private TickerModel model;
    private final String tag = "live.ticker.cell";
    
	public TickerCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		photoView = (ImageView) findViewById( R.id.photo_show );
	}

	@Override
	public void bind( Object data, int position ) {
		
        DLOG.log();
		model = (TickerModel) data;
		  // A null model loads nothing, so the image from the previous bind stays on screen.
		  if (null != model) {
					String url = model.image;
					DLOG.log();
					ImageRequest request = new ImageRequest(url, 10, 3);
					request.setDefaultImageRes( R.drawable.default_ticker );
					 	ImageHelper.display(request, photoView );
		}

	}

	public void setImageSize( int w, int h ) {
		
		// The params are edited in place, so the requestLayout call below is what applies the new
		// size.
		photoView.getLayoutParams().width = w;
		photoView.getLayoutParams().height = h;
		
		photoView.requestLayout();
	}
}
