/*
 * Shows a list of countries loaded from an asset file, lets the user narrow it by typing, and
 * passes the tapped country to a registered listener before closing. The language integer resource
 * picks the asset file, and it also picks whether the full list uses the lettered adapter with an
 * index bar or the plain one. loadAreaCodes fills allCountries and the shared letter-to-position
 * map. onTextChange swaps the list between the full adapter and a filtered one.
 */
package com.quavatro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PlistParser;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.dialog.cell.ChooseCountryAutoComCell;
import com.quavatro.ui.dialog.cell.CountryListAutoComCell;
import com.quavatro.ui.dialog.cell.CountryListCell;
import com.quavatro.ui.dialog.model.CountryInfo;
import com.quavatro.ui.widget.alphabetlistview.AlphabetListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * <p>
 * Description:选择国家列表
 * </p>
 */
public class ChooseCountryDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        ChooseCountryAutoComCell.OnTextChangeListener {
	
    public ChooseCountryDialog(Activity context) {
        super(context, R.style.IphoneDialog);
        // The owner activity must be set here because loadAreaCodes later reads assets through
        // getOwnerActivity.
        setOwnerActivity(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_choose_country);
        
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        title.setText(RT.getString(R.string.login_choose_country_district));
        //搜索
        autoCompleteCell = (ChooseCountryAutoComCell) findViewById(R.id.autotext_places);
        autoCompleteCell.setListener(this);

        //国家列表
        listView = (AlphabetListView) findViewById(R.id.tsc_aListView);
        listView.setOverlayView((TextView) findViewById(R.id.txt_overlay));
        listView.listView.setOnItemClickListener(this);
        chinaAdapter = new ReflectCellAdapter<CountryInfo>(CountryListCell.class);
        enAdapter = new ReflectCellAdapter<CountryInfo>(CountryListAutoComCell.class);
        letterPositionMap = new HashMap<String, Integer>();
        // The view keeps this same map instance, which is still empty here and is filled later by
        // loadAreaCodes, so the index bar sees the entries.
        listView.setPositionMap(letterPositionMap);

        allCountries = new ArrayList<CountryInfo>();

        mCurrentLanguage = context.getResources().getInteger(R.integer.current_language);
        DLOG.log();
        // 语言配置为 1 或 2 时使用带字母索引的列表
		switch (mCurrentLanguage) {
		case 1:
			mIsCnrChoose = true;
			DLOG.log();
			break;
		case 2:
			mIsCnrChoose = true;
			DLOG.log();
			break;
		default:
			mIsCnrChoose = false;
			break;
		}
        // mIsCnrChoose must be decided before loadAreaCodes runs, since it also chooses which
        // adapter receives the parsed items.
        listView.alphabetView.setVisibility(mIsCnrChoose ? View.VISIBLE : View.GONE);
        listView.listView.setAdapter(mIsCnrChoose ? chinaAdapter : enAdapter);
		loadAreaCodes(mCurrentLanguage);
    }

    private int mCurrentLanguage = 1;
    private boolean mIsCnrChoose = true;
    private ImageButton back;
    private TextView title;
    private ChooseCountryAutoComCell autoCompleteCell;
    private AlphabetListView listView;
    private ReflectCellAdapter<CountryInfo> chinaAdapter;
    private ReflectCellAdapter<CountryInfo> enAdapter;
    private HashMap<String, Integer> letterPositionMap;
    /**
     * Keys from the parsed file and, for each key, its country list; they are only read while
     * flattening into allCountries.
     */
    private ArrayList<String> letters;
    private HashMap<String, ArrayList<CountryInfo>> countriesByLetter;
    private ArrayList<CountryInfo> allCountries;

    private OnCountrySelectedListener listener;

    public final void setOnCountrySelectedListener(OnCountrySelectedListener l) {
        listener = l;
    }

    public interface OnCountrySelectedListener {
        public void onCountrySelected(CountryInfo model);
    }

    /**
     * Picks the asset by language: 2 reads areacode_en.xml, while 1 and any other value read
     * areacode_cn.xml.
     */
    private void loadAreaCodes(int currentLanguage) {
        AssetManager assetManager = getOwnerActivity().getAssets();
        InputStream is = null;
        try {
        	String cfgName;
        	switch (currentLanguage) {
			case 1:
				cfgName = "areacode_cn.xml";
				DLOG.log();
				break;
			case 2:
				cfgName = "areacode_en.xml";
				DLOG.log();
				break;
			default:
				cfgName = "areacode_cn.xml";
				break;
			}
            is = assetManager.open(cfgName);
        } catch (Exception e) {
        	e.printStackTrace();
        }
		PlistParser parser = new PlistParser(is);
		letters = new ArrayList<String>();
        letters = parser.keys;
        countriesByLetter = parser.arraysByKey;

        //把数据填充到各类中
        for (int i = 0; i < letters.size(); i++) {
            String key = letters.get(i);
            ArrayList<CountryInfo> countries = countriesByLetter.get(key);
            for (int j = 0; j < countries.size(); j++) {
                allCountries.add(countries.get(j));
            }
        }
        // Records, for each upper-cased first letter of shortName, the index where a new run
        // begins. Example: Albania, Algeria, Bahamas give A at 0 and B at 2, since Algeria matches
        // the letter before it. The first item compares against an empty string, so it always
        // starts a run. A letter that reappears after a different one is overwritten with the
        // later index.
        for (int index = 0; index < allCountries.size(); index++) {
        	CountryInfo current = allCountries.get(index);
            String currentStr = current.shortName.substring(0, 1).toUpperCase(Locale.ENGLISH);

            CountryInfo previous = null;
            if (index - 1 >= 0) {
                previous = allCountries.get(index - 1);
            }
            String previousStr = previous != null ? previous.shortName.substring(0, 1).toUpperCase(Locale.ENGLISH) : "";
            if (!previousStr.equals(currentStr)) {
                letterPositionMap.put(currentStr, index);
            }
        }
        // Only the adapter shown for this language gets the items; in the lettered case enAdapter
        // stays empty until a search fills it.
        if (mIsCnrChoose) {
        	chinaAdapter.setItems(allCountries);
		} else {
			enAdapter.setItems(allCountries);
		}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (listener != null) {
            CountryInfo model = (CountryInfo) parent.getAdapter().getItem(position);
            listener.onCountrySelected(model);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            dismiss();
            break;
        default:
            break;
        }
    }

	@Override
	public final void onTextChange(String txt) {
		DLOG.log();
		// Empty text restores the full list of the language, with its index bar when lettered.
		// Non-empty text with no matches leaves the current list unchanged.
		if (TextUtils.isEmpty(txt)) {
			// Only the plain adapter needs resetting, because a search stores its results there;
			// chinaAdapter keeps the full list throughout.
			if (!mIsCnrChoose) enAdapter.setItems(allCountries);
			listView.listView.setAdapter(mIsCnrChoose ? chinaAdapter : enAdapter);
			listView.alphabetView.setVisibility(mIsCnrChoose ? View.VISIBLE : View.GONE);
		} else {
			ArrayList<CountryInfo> countries = filterCountries(txt);
			String sizeLog = "onTextChanged:countries.size:" + countries.size();
			DLOG.log();
			if (!CommonUtil.isListEmpty(countries)) {
				enAdapter.setItems(countries);
				listView.listView.setAdapter(enAdapter);
				listView.alphabetView.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * Case-sensitive substring match on each country's name, in allCountries order; a null or
     * empty keyword returns an empty list.
     */
    private ArrayList<CountryInfo> filterCountries(String keyword) {
    	ArrayList<CountryInfo> list = new ArrayList<CountryInfo>();
        if (!TextUtils.isEmpty(keyword)) {
            String name;
            for (CountryInfo model : allCountries) {
                name = model.name;
                if (name.contains(keyword)) {
                    list.add(model);
                }
            }
        }
        return list;
    }
}
