/*
 * Contract for a view that fills itself from a model and its list position.
 */
package com.quavatro.ui.cell;

public interface CellBindable {
	
	public void bind(Object model, int position);
}
