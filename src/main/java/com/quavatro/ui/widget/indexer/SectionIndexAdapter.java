/*
 * Adapter base for lists grouped by an initial letter: subclasses give each row's letter, and the
 * adapter maps between rows and entries of a caller-supplied sections array by linear search.
 * Every section method reads that array, which setDataWithSections stores together with the items.
 * getHeaderType uses the mappings to tell whether a row is the last of its section, and scroll
 * events forward the first visible row to an AlphabetListView.
 */
package com.quavatro.ui.widget.indexer;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavatro.ui.adapter.BaseHolderAdapter;
import com.quavatro.ui.widget.AlphabetListView;

import java.util.List;

/**
 * <p> 包含A-Z首字母统计的Adapter.</p>
 */
public abstract class SectionIndexAdapter<T> extends BaseHolderAdapter<T>
        implements AbsListView.OnScrollListener, SectionIndexer {

    public String[] sections;

    public SectionIndexAdapter(Activity activity) {
        super(activity);
    }

    /**
     * 设置数据和字母表.
     */
    public final void setDataWithSections(List<T> categoryList, String[] sections) {
        this.sections = sections;
        setItems(categoryList);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * 根据位置获取当前的首字母
     *
     * @param position position
     * @return text on the header position
     */
    public abstract String getTextForPosition(int position);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof AlphabetListView) {
            ((AlphabetListView) view).updateHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    //-- Header type --
    public final static int HEADER_TYPE_EMPTY = 0; // no visible
    public final static int HEADER_TYPE_NORMAL = 1; // peek current item while scrolling
    public final static int HEADER_TYPE_FIXED = 2; // stay on top

    public final int getHeaderType(int position) {
        int type = HEADER_TYPE_EMPTY;
        // Negative positions, an empty adapter and rows whose letter is not in sections all give
        // HEADER_TYPE_EMPTY.
        if (position >= 0 && getCount() != 0) {
            int section = getSectionForPosition(position);

            if (section != -1 && section <= sections.length) {
                // The row just before the next section's first row is this section's last: with
                // sections A, B and rows A, A, B, position 1 is FIXED, while position 2 gets -1
                // for a section past the end and stays NORMAL.
                int pos = getPositionForSection(getSectionForPosition(position) + 1);
                if (pos != -1 && position == --pos) {
                    type = HEADER_TYPE_FIXED;
                } else {
                    type = HEADER_TYPE_NORMAL;
                }

            }
        }
        return type;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose letter equals the section's, scanning all items; a section
        // past the array end, or one without rows, gives -1.
        if (section < sections.length) {
            String letter = sections[section];

            for (int i = 0; i < items.size(); i++) {
                if (letter.equals(getTextForPosition(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index of the first matching section, or -1 if the row's letter is absent;
        // because equals is called on each entry, a null letter also gives -1.
        String c = getTextForPosition(position);

        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(c)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Bind sectional value
     */
    public final void bindSectionText(View view, int position) {
        // The view must be a TextView, or the cast fails.
        String sectional = getTextForPosition(position);
        ((TextView) view).setText(sectional);
    }

}
