/*
 * Pages a gift list eight at a time for a ViewPager, building one GiftGroupCell per page and
 * caching it by page index. The constructor pads the given list with nulls up to a multiple of
 * eight, so every page gets a full array of eight entries, where trailing slots may be null. Cells
 * are created lazily in instantiateItem and kept in the cache, and destroyItem leaves them in
 * place.
 */
package com.quavatro.ui.dialog.gift;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.dialog.cell.GiftGroupCell;

import java.util.HashMap;
import java.util.List;

public final class GiftPagerAdapter extends PagerAdapter {

    // 每页显示的礼物数量
    private static final int GIFTS_PER_PAGE = 8;

    private List<GiftModel> gifts;
    private HashMap<Integer, GiftGroupCell> cells = new HashMap<Integer, GiftGroupCell>();

    private Context context;

    private GiftGroupCell.OnGiftSelectedListener listener;

    public GiftPagerAdapter(Context context, List<GiftModel> gifts, GiftGroupCell.OnGiftSelectedListener listener) {

        //补齐流出的空位置
        int remindGiftSize = gifts.size() % GIFTS_PER_PAGE;
        if(remindGiftSize != 0) {
            int needFillSize = GIFTS_PER_PAGE - remindGiftSize;
            for (int i = 0; i < needFillSize; i++) {
                gifts.add(null);
            }
        }
        this.gifts = gifts;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The constructor's padding makes the size an exact multiple of eight, so this division
        // leaves no remainder.
        return (gifts == null) ? 0 : gifts.size() / GIFTS_PER_PAGE;
    }

    public void deselectOthers(int position) {
        // Walks keys 0 to cells.size() - 1, so it expects pages to have been cached contiguously
        // from page 0.
        for (int i = 0; i < cells.size(); i++) {
            if (i != position) {
                cells.get(i).clearSelection();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        GiftGroupCell cell;
        // A cached cell is reused and keeps its bound gifts and selection state.
        if (cells.containsKey(position)) {
            cell = cells.get(position);
        } else {
            DLOG.a();
            cell = new GiftGroupCell(context);
            GiftModel[] g = new GiftModel[GIFTS_PER_PAGE];
            for (int i = 0; i < GIFTS_PER_PAGE; i++) {
                // Page 1 takes indexes 8 to 15; padded null slots are passed through unchanged.
                g[i] = gifts.get(position * GIFTS_PER_PAGE + i);
            }
            cell.setListener(listener);
            cell.bindGifts(g, position);
            cells.put(position, cell);
        }
        // Adding only when absent keeps a reused cell from being added to the parent twice.
        if (parent.indexOfChild(cell) == -1) {
            parent.addView(cell);
        }
        return cell;
    }

    /**
     * Does nothing, so cells stay attached and cached after the pager releases them.
     */
    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View cell, Object object) {
        // Pages match by identity because instantiateItem returns the cell view itself as the key
        // object.
        return cell == object;
    }
}
