/*
 * Lets the user pick a country calling code from a searchable list and hands it back to the screen
 * that started this one. initView creates the AreaCodeAdapter and ties the search box to
 * loadAreaCodes, which reruns the whole read, parse, filter, sort and group pipeline for each text
 * change and once at start with an empty keyword. The pipeline emits one flat list that mixes
 * header rows and country rows, and the adapter draws them with two view types. Tapping a country
 * name puts its phone code in the extra_area_code extra, sets RESULT_OK and finishes.
 */
package com.zy.elecyc.module.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import base.DataBindingActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zy.elecyc.R;
import com.zy.elecyc.common.widget.ClearDrawableEditView;
import com.zy.elecyc.module.user.entity.AreaCodeEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChooseAreaCodeActivity extends DataBindingActivity {
    /**
     * Assigned in initView; the observer in loadAreaCodes dereferences it, so no load may start
     * before it is set.
     */
    private AreaCodeAdapter adapter;

    /**
     * Reads the bundled country list off the main thread, filters it by keyword, sorts it and adds
     * letter headers. The adapter is updated on the scheduler given by AndroidSchedulers.mainThread().
     */
    private void loadAreaCodes(String keyword) {
        // The emitter sends a single value. In RxJava 2 a null passed to onNext is turned into a
        // NullPointerException error, so a failed asset read ends in onError and an empty list.
        Observable<List<AreaCodeEntity>> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                String json = null;
                try {
                    InputStream is = getAssets().open("countryCode.json");
                    int ava = is.available();
                    byte[] buffer = new byte[ava];
                    is.read(buffer);
                    is.close();
                    // The bytes are decoded as UTF-8 so non-ASCII characters in the JSON survive.
                    json = new String(buffer, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                emitter.onNext(json);
            }
        }).map(new Function<String, List<AreaCodeEntity>>() {
            @Override
            public List<AreaCodeEntity> apply(String s) {
                Type listType = new TypeToken<List<AreaCodeEntity>>() {
                }.getType();
                // Gson fills each AreaCodeEntity by matching JSON keys to field names such as
                // english_name and phone_code.
                List<AreaCodeEntity> list = new Gson().fromJson(s, listType);

                // list1 holds only the entries that pass the keyword filter, or every parsed entry
                // when the keyword is null or empty.
                List<AreaCodeEntity> list1 = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword)) {
                    for (int i = 0; i < list.size(); i++) {
                        AreaCodeEntity entity = list.get(i);
                        // The match ignores case and uses the trimmed keyword, so "chi" matches
                        // "China".
                        if (!TextUtils.isEmpty(entity.getEnglish_name()) && entity.getEnglish_name().toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                            list1.add(entity);
                        }
                    }
                } else {
                    list1.addAll(list);
                }
                // The sort ignores case, so "albania" and "Algeria" end up next to each other; the
                // header loop below needs names with the same initial to be adjacent.
                Collections.sort(list1, new Comparator<AreaCodeEntity>() {
                    @Override
                    public int compare(AreaCodeEntity o1, AreaCodeEntity o2) {
                        return o1.getEnglish_name().compareToIgnoreCase(o2.getEnglish_name());
                    }
                });

                // A letter header precedes the first name of each initial
                List<AreaCodeEntity> list2 = new ArrayList<>();
                // Starting from the empty string means the first entry always gets a header,
                // because a one-character initial never equals "".
                String letter = "";
                // Example: sorted Albania, Algeria, Belgium give five rows: header A, Albania,
                // Algeria, header B, Belgium.
                for (AreaCodeEntity entity : list1) {
                    String str = entity.getEnglish_name().substring(0, 1);
                    if (!TextUtils.equals(letter, str)) {
                        letter = str;
                        AreaCodeEntity entity1 = new AreaCodeEntity();
                        entity1.setType(AreaCodeEntity.TYPE_LETTER);
                        entity1.setLetter(str);
                        list2.add(entity1);
                    }
                    // A fresh object is built with an explicit type instead of reusing the parsed
                    // entry, so each row's type is set here and does not depend on what Gson left
                    // in the field.
                    AreaCodeEntity entity1 = new AreaCodeEntity();
                    entity1.setType(AreaCodeEntity.TYPE_NAME);
                    entity1.setEnglish_name(entity.getEnglish_name());
                    entity1.setPhone_code(entity.getPhone_code());
                    list2.add(entity1);
                }
                return list2;
            }
        });
        DisposableObserver observer = new DisposableObserver<List<AreaCodeEntity>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // Any exception thrown while reading, parsing, filtering or sorting ends up here,
                // and the list is cleared rather than keeping stale rows.
                adapter.updateList(new ArrayList<>());
            }

            @Override
            public void onNext(List<AreaCodeEntity> entityList) {
                if (entityList != null) {
                    adapter.updateList(entityList);
                } else {
                    adapter.updateList(new ArrayList<>());
                }
            }
        };
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        addDisposable(observer);
    }

    @Override
    protected void initView() {
        ListView lv = findViewById(R.id.lv);
        adapter = new AreaCodeAdapter();
        lv.setAdapter(adapter);
        ClearDrawableEditView etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new load, including clearing the box; an empty or blank
                // entry shows the full list again.
                String word = s.toString().trim();
                loadAreaCodes(word);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called after the adapter is created so that the first result has somewhere to go; the
        // empty keyword loads every country.
        loadAreaCodes("");
    }

    /**
     * Tells the base activity to hide its title bar; this screen's layout provides its own back
     * button, iv_back.
     */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area_code);
    }

    /**
     * Backs the ListView with the flat list of header and country rows, and picks a row layout
     * from each entity's type.
     */
    public class AreaCodeAdapter extends BaseAdapter {
        private List<AreaCodeEntity> entities = new ArrayList<>();

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public AreaCodeEntity getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id and changes whenever the
            // list is filtered again.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The type constant is returned directly; ListView needs it to lie in 0 to
            // getViewTypeCount() minus 1, which holds for TYPE_LETTER (0) and TYPE_NAME (1).
            return getItem(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case AreaCodeEntity.TYPE_LETTER:
                    return getLetterView(position, convertView, parent);
                case AreaCodeEntity.TYPE_NAME:
                    return getCityView(position, convertView, parent);
            }
            // A type other than the two constants falls through and returns convertView unchanged,
            // which may be null.
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Entries are copied into the adapter's own list, so later changes to the caller's list do
         * not affect the rows shown; a null list leaves the adapter empty.
         */
        public void updateList(List<AreaCodeEntity> list) {
            entities.clear();
            if (list != null) {
                entities.addAll(list);
            }
            notifyDataSetChanged();
        }

        private View getCityView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, null);
                holder = new CityViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // ListView hands back recycled views only for the same view type, so the tag here
                // is always a CityViewHolder.
                holder = (CityViewHolder) convertView.getTag();
            }
            holder.bind(getItem(position), position);
            return convertView;
        }

        private View getLetterView(int position, View convertView, ViewGroup parent) {
            LetterViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letter, null);
                holder = new LetterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // As with city rows, a recycled view for this type always carries a
                // LetterViewHolder tag.
                holder = (LetterViewHolder) convertView.getTag();
            }
            holder.bind(getItem(position), position);
            return convertView;
        }

        private class CityViewHolder {
            TextView nameView;
            TextView codeView;

            public CityViewHolder(View view) {
                nameView = view.findViewById(R.id.tv_name);
                codeView = view.findViewById(R.id.tv_code);
            }

            /**
             * The click listener is set again on every bind, so a recycled row always returns the
             * code of the entity it now shows.
             */
            public void bind(AreaCodeEntity entity, int position) {
                nameView.setText(entity.getEnglish_name());
                // The "+" is added only for display; the result extra carries phone_code without
                // it.
                codeView.setText("+" + entity.getPhone_code());
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launching intent is reused as the result, so the caller gets back
                        // its own extras plus extra_area_code. Only the name view is clickable,
                        // not the code view.
                        Intent intent = getIntent();
                        intent.putExtra("extra_area_code", entity.getPhone_code());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }

        private class LetterViewHolder {
            TextView letterView;

            public LetterViewHolder(View view) {
                letterView = view.findViewById(R.id.tv_letter);
            }

            public void bind(AreaCodeEntity entity, int position) {
                letterView.setText(entity.getLetter());
            }
        }
    }
}
