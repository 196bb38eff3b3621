/*
 * Lets the user choose the app language from a fixed list and apply it. initViews builds ten
 * language entries and reads the saved language from preferences as both the original and the
 * current choice. When nothing is saved, it falls back to the system locale, then binds the list.
 * Tapping a row changes currentLanguage, which LanguageAdapter uses to mark the selected row, and
 * enables the save button only when the choice differs from the original. Saving writes the code
 * to preferences under language, reapplies it and returns to the main screen.
 */
package cc.caltevo.major.alienUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.caltevo.major.AlienApplication;
import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.main.AlienMainActivity;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.entity.LanguageCodeAndName;

import java.util.ArrayList;

public class MoreLanguageActivity extends AlienBaseActivity implements View.OnClickListener {
    private TextView saveButton;
    private ListView languageList;
    private String currentLanguage = "";
    private String originalLanguage = "";
    ArrayList<LanguageCodeAndName> languages = new ArrayList();
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language before the layout is inflated, so this screen's strings
        // already use it.
        PrefsUtil.applyLanguage(this);
        setContentView(R.layout.activity_more_language);
        initViews();
    }

    private void initViews() {
        saveButton = (TextView) findViewById(R.id.actionbar_right_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.add_rule_save_btn);
        saveButton.setOnClickListener(this);
        // The save button starts dim and not clickable, because nothing has changed yet.
        updateSaveButton(false);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.more_language));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        // Both fields start at the saved code, or an empty string when none is saved. The save
        // button therefore stays disabled until a different language is picked.
        originalLanguage = (currentLanguage = PrefsUtil.getString(getApplicationContext(), "language", ""));
        // The order in which entries are added here is the display order and the position index
        // that the item click listener uses.
        LanguageCodeAndName en = new LanguageCodeAndName(getResources().getString(R.string.english_language), "en");
        languages.add(en);
        LanguageCodeAndName ja = new LanguageCodeAndName(getResources().getString(R.string.japan_language), "ja");
        languages.add(ja);
        LanguageCodeAndName ar = new LanguageCodeAndName(getResources().getString(R.string.arabic_language), "ar");
        languages.add(ar);
        LanguageCodeAndName ru = new LanguageCodeAndName(getResources().getString(R.string.russian_language), "ru");
        languages.add(ru);
        LanguageCodeAndName pt = new LanguageCodeAndName(getResources().getString(R.string.portuguese_language), "pt");
        languages.add(pt);
        LanguageCodeAndName th = new LanguageCodeAndName(getResources().getString(R.string.thai_language), "th");
        languages.add(th);
        LanguageCodeAndName lang_vi = new LanguageCodeAndName(getResources().getString(R.string.vietnamese_language), "vi");
        languages.add(lang_vi);
        LanguageCodeAndName lang_fa = new LanguageCodeAndName(getResources().getString(R.string.farsi_language), "fa");
        languages.add(lang_fa);
        LanguageCodeAndName zh = new LanguageCodeAndName(getResources().getString(R.string.chinese_language), "zh");
        languages.add(zh);
        // tw is this list's code for the traditional Chinese entry; selectSystemLanguage maps
        // zh_TW and the Hant locales to it.
        LanguageCodeAndName tw = new LanguageCodeAndName(getResources().getString(R.string.chinese_tri_language), "tw");
        languages.add(tw);
        LogUtil2.e(logTag, "pre language:" + originalLanguage);
        // With no saved language, only currentLanguage is taken from the system locale while
        // originalLanguage stays empty. Tapping any row, even the preselected one, then enables
        // save.
        if (TextUtils.isEmpty(originalLanguage)) {
            selectSystemLanguage();
        }
        languageList = (ListView) findViewById(R.id.language_list);
        adapter = new LanguageAdapter(languages);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same list the adapter shows, because the adapter was given
                // this very list.
                LanguageCodeAndName languageCodeAndName = languages.get(position);
                currentLanguage = languageCodeAndName.getCode();
                LogUtil2.e(logTag, "\u9009\u62e9\u7684\u8bed\u8a00\uff1a" + languageCodeAndName.getName());
                LogUtil2.e(logTag, "\u9009\u62e9\u7684\u8bed\u8a002\uff1a" + languageCodeAndName.getCode());
                // Redraws the rows so that the mark moves to the newly chosen code.
                adapter.notifyDataSetChanged();
                // The comparison ignores case. Picking the saved language again disables save.
                boolean enable = !originalLanguage.equalsIgnoreCase(currentLanguage);
                updateSaveButton(enable);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.actionbar_right_btn:
                saveLanguage();
                break;
        }
    }

    /**
     * Stores currentLanguage under the key language and reapplies it. It then starts
     * AlienMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an
     * existing main activity.
     */
    private void saveLanguage() {
        PrefsUtil.putString(getApplicationContext(), "language", currentLanguage);
        PrefsUtil.applyLanguage(this);
        Intent intent = new Intent();
        intent.setClass(this, AlienMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The clickable state follows the same flag as the color: one color resource for enabled and
     * another for disabled.
     */
    private void updateSaveButton(boolean enable) {
        if (enable) {
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.clDF5578));
            saveButton.setClickable(true);
        } else {
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.cl66DF5578));
            saveButton.setClickable(false);
        }
    }

    /**
     * Maps AlienApplication.localeName to a list code, by default the part before the first
     * underscore, with special cases for simplified Chinese, traditional Chinese and ja_JP.
     * Example: pt_BR gives pt, which is in the list, so currentLanguage becomes pt. de_DE gives
     * de, which matches nothing, so currentLanguage stays empty and no row is marked.
     */
    private void selectSystemLanguage() {
        String systemLanguageName = AlienApplication.localeName;
        LogUtil2.e(logTag, "system language:" + systemLanguageName);
        String systemLanguage = systemLanguageName.split("_")[0];
        if (systemLanguageName.equalsIgnoreCase("zh_CN") || systemLanguageName.equalsIgnoreCase("zh_CN_#Hans")) {
            systemLanguage = "zh";
        } else if (systemLanguageName.equals("zh_TW") || systemLanguageName.equals("zh_TW_#Hant") || systemLanguageName.equals("zh_HK_#Hant") || systemLanguageName.equals("zh_MO_#Hant")) {
            systemLanguage = "tw";
        } else if (systemLanguageName.equalsIgnoreCase("ja_JP")) {
            systemLanguage = "ja";
        }
        for (LanguageCodeAndName language : languages) {
            if (language.getCode().equalsIgnoreCase(systemLanguage)) {
                currentLanguage = language.getCode();
                return;
            }
        }
    }

    /**
     * Shows each language name and makes the selected view visible on the row whose code matches
     * currentLanguage, ignoring case.
     */
    class LanguageAdapter extends BaseAdapter {
        private ArrayList<LanguageCodeAndName> languages;

        @Override
        public Object getItem(int position) {
            return getLanguage(position);
        }

        LanguageAdapter(ArrayList<LanguageCodeAndName> languages) {
            this.languages = languages;
        }

        @Override
        public int getCount() {
            return languages == null ? 0 : languages.size();
        }

        public LanguageCodeAndName getLanguage(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and ignores convertView, so a row never carries over
            // the marked state of an earlier row.
            View itemView = View.inflate(MoreLanguageActivity.this.getApplicationContext(), R.layout.activity_more_language_item, null);
            LanguageCodeAndName item = languages.get(position);
            ((TextView) itemView.findViewById(R.id.language_name)).setText(item.getName());
            if (item.getCode().equalsIgnoreCase(currentLanguage)) {
                itemView.findViewById(R.id.selected).setVisibility(View.VISIBLE);
            }
            return itemView;
        }
    }
}
