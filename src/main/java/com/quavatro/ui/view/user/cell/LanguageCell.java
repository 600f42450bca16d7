/*
 * List cell that shows one Locale. bind labels it with its display name in the saved app locale
 * and puts a check drawable at the right when it equals that saved locale.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.LocaleManager;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

import java.util.Locale;

public class LanguageCell extends CustomBaseViewRelative implements CellBindable {

    private TextView languageText;

    public LanguageCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_language;
    }

    @Override
    protected void initViews() {
        languageText = (TextView) findViewById(R.id.txt_language);
    }

    @Override
    public void bind(Object model, int position) {
        Locale locale = (Locale) model;
        // Uses Locale.equals, so language, country and variant must all match to show the check;
        // otherwise all drawables are cleared so a reused cell loses an earlier check.
        if (LocaleManager.getInstance().readSavedLocale().equals(locale)) {
            languageText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.actionbar_save, 0);
        } else {
            languageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        Locale curLocale = LocaleManager.getInstance().readSavedLocale();

        // Names are rendered in the saved locale's language; for example, a French locale reads
        // "français" when French is the saved locale.
        languageText.setText(locale.getDisplayName(curLocale));
    }

}
