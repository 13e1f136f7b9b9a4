/*
 * A TextView that shows a "+<phone code>" and lets the user pick a country from a searchable
 * dialog list. Setting a listener starts everything: loadCountries first calls initView to build
 * the dialog view, adapter, search box and server country lookup. It then reads the country CSV
 * asset on a new thread and refreshes the adapter on the main thread. The device-country row from
 * the CSV and the server's country answer both push a name and code to the listener, and whichever
 * arrives last wins. The click handler that opens the dialog is installed only in loadCountries,
 * so nothing opens before a listener is set.
 */
package com.welretra.radella.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.csvreader.CsvReader;
import com.welretra.radella.R;
import com.sytavik.accountkit.util.DeviceInfo;
import com.welretra.radella.databinding.ChooseCountryBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.request.CountryBean;
import com.welretra.radella.ui.authorize.CountryAdapter;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.ErrorReporter;
import com.welretra.radella.utils.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.locale.AppLocales;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseCountryView extends TextView {

    /**
     * Built on the first click from dialogView and reused on later clicks.
     */
    private AlertDialog dialog = null;
    /**
     * Filled row by row by the CSV loader. The same list is handed to the adapter and used as the
     * full list when the search box is empty.
     */
    private ArrayList<CountryBean> countryList;
    private CountryAdapter adapter = null;
    private OnCountrySelectListener listener;
    /**
     * Created lazily the first time a non-empty search needs sorting.
     */
    private CountryBean.CountryBeanComparator comparator = null;
    private View dialogView = null;
    /**
     * The server's reply, read through the keys "name" and "icc". It stays null until the request
     * succeeds.
     */
    private HashMap<String,String> countryMap;

    public ChooseCountryView(Context context) {
        super(context);
    }

    public ChooseCountryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseCountryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ChooseCountryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Each call creates a new list, dialog view, adapter and server request. It runs once per
     * loadCountries call.
     */
    private void initView() {
        countryList = new ArrayList<CountryBean>();
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_register_choose_country, null);
        ChooseCountryBinding sBinding = (ChooseCountryBinding) DataBindingUtil.bind(dialogView);
        // Only Arabic switches the dialog binding to right-to-left. Every other language keeps
        // left-to-right.
        String language = AppLocales.getAppLocale(getContext()).getLanguage();
        if(language.equals("ar")) {
            sBinding.setLeftToRight(false);
        } else {
            sBinding.setLeftToRight(true);
        }
        final EditText searchField = dialogView.findViewById(R.id.et_search);
        // 动态设置搜索框的Icon
        ImageSpan searchIconSpan = new ImageSpan(getContext(), R.drawable.search, DynamicDrawableSpan.ALIGN_BOTTOM) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                             int bottom, Paint paint) {
                Drawable d = getDrawable();
                canvas.save();
                int moveDown = d.getIntrinsicHeight() / 2;
                int fontMetricsTop = paint.getFontMetricsInt().top;
                int fontMetricsBottom = paint.getFontMetricsInt().bottom;
                canvas.translate(x, bottom - d.getBounds().bottom - ((fontMetricsBottom - fontMetricsTop) / 2 - moveDown));
                d.draw(canvas);
                canvas.restore();
            }
        };
        // Characters 0–3 ("pic") are replaced by the icon span. The trailing space keeps the icon
        // apart from the localized "search" text.
        SpannableString spannableStringSearch = new SpannableString("pic " + getContext().getString(R.string.search));
        spannableStringSearch.setSpan(searchIconSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        searchField.setHint(spannableStringSearch);
        // Only afterTextChanged is used, so every edit, including clearing the box, re-runs the
        // filter.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ChooseCountryView.this.filterCountries(s.toString());
            }
        });
        ListView lv_country = dialogView.findViewById(R.id.lv_country);
        adapter = new CountryAdapter(countryList);
        lv_country.setAdapter(adapter);
        lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter's current data, so after a search the
                // position refers to the filtered list.
                CountryBean bean = (CountryBean) parent.getItemAtPosition(position);
                ChooseCountryView.this.setText(String.format("+%s", bean.getPhonecode()));
                if (listener != null) {
                    listener.setCountryName(bean.getNicename());
                    listener.setCountryCode(bean.getPhonecode());

                }
                if (dialogView != null) {
                    dialog.dismiss();
                }
            }
        });
        // The server lookup runs only when a language is configured. On failure nothing happens,
        // and countryMap stays null.
        String configLanguage = AppUtils.getLanguage(getContext());
        if(configLanguage!=null) {
            ApiService2.getInstance().getCountryInfo(configLanguage).enqueue(new ApiCallback<HashMap<String, String>>() {
                @Override
                public void onSuccess(HashMap<String, String> countryMap) {
                    // The reply is stored before pushing it, so later updateFromCountryMap calls
                    // can reapply it.
                    ChooseCountryView.this.countryMap = countryMap;
                    updateFromCountryMap();
                    LogUtils.info("success");
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

    /**
     * Does nothing until both a listener and the server reply exist. Whenever it runs, the
     * server's name and code overwrite what the listener last received.
     */
    public void updateFromCountryMap(){
        if(listener != null&&countryMap != null){
            listener.setCountryName(countryMap.get("name"));
            listener.setCountryCode(countryMap.get("icc"));
        }
    }
    /**
     * An empty keyword shows the whole list in CSV order. Otherwise it keeps names whose lowercase
     * form starts with the lowercase keyword and sorts them. For example, "ger" keeps "Germany"
     * but not "Algeria".
     */
    private void filterCountries(String keyword) {
        ArrayList<CountryBean> destList = new ArrayList<CountryBean>();
        // 显示全部
        if (TextUtils.isEmpty(keyword)) {
            // This passes countryList itself to the adapter, not a filtered copy.
            destList = countryList;
        } else {
            // 查找包含指定的列表
            destList.clear();
            for (CountryBean data : countryList) {
                if (data.getNicename().toLowerCase().startsWith(keyword.toString().toLowerCase())) {
                    destList.add(data);
                }
            }
            // 对列表进行排序
            try {
                if (comparator == null) {
                    comparator = new CountryBean.CountryBeanComparator();
                }
                // A ClassCastException from the comparator is reported as non-fatal, and the
                // matches are shown in whatever order they are left.
                Collections.sort(destList, comparator);
            } catch (ClassCastException e) {
                ErrorReporter.report(e, false);
            }
        }

        adapter.setData(destList);
    }

    /**
     * Setting the listener also triggers loading, so each call rebuilds the dialog content and
     * re-reads the CSV.
     */
    public void setOnCountrySelectListener(OnCountrySelectListener listener) {
        this.listener = listener;
        loadCountries();
    }

    public void loadCountries() {
        initView();
        /*将国家资料文件加载成对象*/
        Observable.create(new Observable.OnSubscribe<ArrayList<CountryBean>>() {
                  @Override
                  public void call(Subscriber<? super ArrayList<CountryBean>> subscriber) {
                      try {
                          // 加载国家文件
                          InputStream inputStream = getResources().getAssets().open(AppUtils.getCountryFileName(getContext()));
                          // Columns are read as 0 = ISO code, 1 = phone code and 2 = display name.
                          // Any row with fewer than three values would fail on the index.
                          CsvReader csvReader = new CsvReader(inputStream, ',', Charset.forName("utf-8"));
                          /*初始化国家列表*/
                          while (csvReader.readRecord()) {
                              String[] line = csvReader.getValues();
                              CountryBean data = new CountryBean();
                              data.setIso(line[0]);
                              data.setNicename(line[2]);
                              data.setPhonecode(line[1]);
                              // The row matching the app's country ISO becomes the default text
                              // and selection, set on the main thread since views are touched.
                              if (data.getIso().equals(DeviceInfo.getCountryCode(getContext()))) {
                                  new Handler(Looper.getMainLooper()).post(() -> {
                                      ChooseCountryView.this.setText(String.format("+%s", data.getPhonecode()));
                                      if (listener != null) {
                                          listener.setCountryName(data.getNicename());
                                          listener.setCountryCode(data.getPhonecode());
                                      }
                                      // Called after the CSV default so that a server answer which
                                      // already arrived still takes precedence over the device
                                      // country.
                                      ChooseCountryView.this.updateFromCountryMap();
                                  });
                              }
                              // Rows go into the list the adapter holds, but the adapter is told
                              // about them only once, in onNext.
                              countryList.add(data);
                          }
                          csvReader.close();
                      } catch (IOException e) {
                          // On a read error the stack trace is printed. Rows read so far are still
                          // emitted below.
                          e.printStackTrace();
                      }
                      // This is reached whether or not the file was read, so the adapter is always
                      // refreshed.
                      subscriber.onNext(countryList);
                      subscriber.onCompleted();
                  }
              }

        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<CountryBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<CountryBean> countryBeans) {
                        // Runs on the main thread because of observeOn, which is required before
                        // touching the adapter.
                        adapter.notifyDataSetChanged();
                    }
                });
        // Installed here rather than in a constructor, so a click before
        // setOnCountrySelectListener does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickChooseCountry(v);
            }
        });
    }

    /**
     * Builds the dialog once from dialogView, which initView must already have created. Later
     * calls just show the same dialog again.
     */
    public void clickChooseCountry(View v){
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AppCompatAlertDialogStyleCountry);
            builder.setView(dialogView);
            dialog = builder.create();
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        //显示自定义选择国家弹层
        dialog.show();
    }

    /**
     * 选择国家的回调
     */
    public interface OnCountrySelectListener {
        /**
         * Receives the display name, taken either from the CSV name column or from the server's
         * "name" value.
         */
        void setCountryName(String countryName);
        //区号，不带“+”
        void setCountryCode(String countryCode);
    }
}
