/*
 * A home-page header view that shows the current temperature, weather condition and city, plus one
 * promotion slot drawn either as a scrolling title beside a round image or as a banner image. The
 * constructor inflates the layout and registers this view as the single WeatherCache listener.
 * refreshWeather decides whether cached weather is still fresh or a new request is needed.
 * WeatherCallbackImpl writes results into WeatherPrefs and CityRepository, then calls
 * loadCachedWeather, which renders only from those stores and hands the city list to
 * CityTextHandler. Promotions reach onPromotionLoaded, which draws them only after setController
 * has supplied an unpaused controller.
 */
package com.selvivo.browser.weather;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apusapps.weather.WeatherProvider;
import com.selvivo.browser.R;
import com.selvivo.browser.widgets.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppSettings;
import unnamed.CachedWeather;
import unnamed.CityInfo;
import unnamed.CityRepository;
import unnamed.CityWeatherPayload;
import unnamed.DensityUtil;
import unnamed.DownloadStatReporter;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.ImageResource;
import unnamed.NetworkUtils;
import unnamed.PrefsUtil;
import unnamed.PromotionBaseInfo;
import unnamed.PromotionClickHandler;
import unnamed.PromotionLoader;
import unnamed.PromotionRootInfo;
import unnamed.RemoteConfig;
import unnamed.TemperatureUtils;
import unnamed.ThreadPool;
import unnamed.WeatherCache;
import unnamed.WeatherConfig;
import unnamed.WeatherController;
import unnamed.WeatherLoader;
import unnamed.WeatherPayload;
import unnamed.WeatherPrefs;
import unnamed.WeatherRequester;
import unnamed.WeatherResult;

public class WeatherView extends FrameLayout
  implements View.OnClickListener, WeatherCache.Listener
{
  /**
   * The type-0 promotion, kept so clicks on the title layout can be passed to promotionClicker.
   */
  private PromotionBaseInfo mahaloPromotion;
  private WeatherController controller;
  public TextView degreeText;
  public ImageView positionIcon;
  public TextView positionText;
  public LinearLayout cityChangeLayout;
  public Context context;
  private CityRepository cityStore;
  private int lastWeatherCode;
  public PromotionLoader promotionLoader;
  /**
   * The type-1 banner promotion; set to null when a type-0 promotion arrives, so only one of the
   * two kinds is active at a time.
   */
  public PromotionBaseInfo promotionInfo;
  private PromotionClickHandler promotionClicker;
  private PromotionRootInfo promotionRootInfo;
  private RelativeLayout temperatureLayout;
  public TextView temperatureFlag;
  /**
   * When true, applyBackgroundColor leaves this view's background alone and only forwards the
   * colour to the controller; a banner with an unparseable colour then falls back to black instead
   * of white.
   */
  public boolean keepBackground = false;
  public TextView temperatureUnitText;
  /**
   * Last value parsed from WeatherPrefs by loadCachedWeather.
   */
  private int temperature;
  public TextView weatherDesc;
  private WeatherRequester weatherRequester;
  public Handler cityHandler;
  public ImageView promotionImage;
  FrameLayout mahaloLayout;
  TextView promotionTitle;
  private CircleImageView sunImage;
  /**
   * Built once on the first title promotion and reused afterwards; titleScrolling records whether
   * it is running, so stopTitleAnimation cancels it only after a start.
   */
  public ObjectAnimator titleAnimator;
  public boolean titleScrolling = false;
  public boolean isLoading = false;
  /**
   * 80dp converted to pixels, the distance the promotion title slides in from and out to.
   */
  int offsetPx;
  /**
   * Holds this view only weakly, so a weather request still in flight does not keep a detached
   * view alive.
   */
  private WeatherLoader.WeatherCallback loadCallback = new WeatherCallbackImpl(this);

  /**
   * Set by showWeatherError and cleared again at the start of each refresh that has a network.
   */
  public boolean weatherUnavailable = false;

  /**
   * Stores the promotion root both here and in the shared WeatherCache, then asks for a promotion
   * reload only when remote config enables promotions.
   */
  public PromotionLoader.PromotionListener weatherListener = new PromotionLoader.PromotionListener()
  {
    @Override
    public final void onLoaded(PromotionRootInfo rootInfo)
    {
      promotionRootInfo = rootInfo;
      WeatherCache.getInstance(context).rootInfo = promotionRootInfo;
      if (RemoteConfig.getInstance(context).isPromotionEnabled()) {
        checkPromotionRefresh();
      }
    }
  };


  /**
   * Looks up the child views and routes clicks on the four interactive areas to onClick. It also
   * takes over the WeatherCache listener slot from any earlier view. cityHandler is created on the
   * constructing thread, so the city text is later set on that thread.
   */
  public WeatherView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.weather_view, this);
    setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    this.positionIcon = ((ImageView)findViewById(R.id.position_icon));
    this.weatherDesc = ((TextView)findViewById(R.id.weather_desc));
    this.cityChangeLayout = ((LinearLayout)findViewById(R.id.ll_city_change));
    this.cityChangeLayout.setOnClickListener(this);
    this.positionText = ((TextView)findViewById(R.id.weather_position));
    this.degreeText = ((TextView)findViewById(R.id.weather_degree));
    this.temperatureLayout = ((RelativeLayout)findViewById(R.id.temperature_layout));
    this.temperatureLayout.setOnClickListener(this);
    this.temperatureUnitText = ((TextView)findViewById(R.id.temperature_unit));
    this.temperatureFlag = ((TextView)findViewById(R.id.temperature_flag));
    this.promotionImage = ((ImageView)findViewById(R.id.iv_promotion));
    this.promotionImage.setOnClickListener(this);
    this.mahaloLayout = ((FrameLayout)findViewById(R.id.ll_mahalo));
    this.mahaloLayout.setOnClickListener(this);
    this.promotionTitle = ((TextView)findViewById(R.id.tv_promotion_title));
    this.sunImage = ((CircleImageView)findViewById(R.id.iv_sun));
    if (this.cityStore == null)
      this.cityStore = new CityRepository();
    if (this.weatherRequester == null)
      this.weatherRequester = new WeatherRequester();
    WeatherCache.getInstance(this.context).listener = this;
    this.promotionClicker = new PromotionClickHandler(this.context);
    this.offsetPx = DensityUtil.dp2px(this.context, 80.0F);
    this.cityHandler = new CityTextHandler(this);
  }

  // Reloads the promotion only when enabled; forces a new picture once the configured interval has passed.
  private void checkPromotionRefresh()
  {
    boolean enabled = AppSettings.getInstance(context).homePromotionEnabled;
    // With the default of 5 minutes the limit is 300000 ms, so a picture last stamped 6 minutes
    // ago (360000 ms) forces a new one. Math.abs makes a stamp lying in the future count by its
    // distance as well.
    boolean intervalPassed = Math.abs(System.currentTimeMillis() - PrefsUtil.getLong(context, "promotion_pref_next_pic_time"))
            > 60000L * RemoteConfig.getInstance(context).getInt("home_page_top_promotion_next_interval", 5);
    if (enabled) {
      WeatherCache.getInstance(context).loadPromotion(intervalPassed);
    }
  }

  /**
   * 1 means Celsius; any other value shows F.
   */
  private void setTemperatureUnitView(int unit)
  {
    if (unit == 1)
      this.temperatureUnitText.setText("C");
    else
      this.temperatureUnitText.setText("F");
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Clears the slot only if it still points here, so a newer WeatherView that registered since
    // then keeps receiving promotions.
    if (WeatherCache.getInstance(this.context).listener == this)
      WeatherCache.getInstance(this.context).listener = null;
  }

  /**
   * Renders the stored weather and returns true unless the stored code is 3200, the code
   * showWeatherError writes. It returns true even when the temperature is empty or unparseable, in
   * which case the previous texts stay. Cities are read on a pool thread and posted as message 2
   * to cityHandler.
   */
  public final boolean loadCachedWeather()
  {
    int weatherCode = WeatherPrefs.getInstance(getContext()).weatherCode;
    if (weatherCode != 3200)
    {
      String temp = WeatherPrefs.getInstance(getContext()).temperature;
      if (!"".equals(temp))
      {
        // Drop a trailing unit sign before parsing.
        if (!Character.isDigit(temp.charAt(temp.length() - 1))) {
          temp = temp.substring(0, temp.length() - 1);
        }
        try {
          temperature = Integer.parseInt(temp);
          degreeText.setText("" + temperature);
          setTemperatureUnitView(AppSettings.getInstance(getContext()).temperatureUnit);
          temperatureFlag.setVisibility(View.VISIBLE);
          String[] descs = getContext().getResources().getStringArray(R.array.weather_condition);
          // A code beyond the end of the condition array leaves the previous description in place.
          if (weatherCode < descs.length) {
            weatherDesc.setText(descs[weatherCode]);
          }
        } catch (NumberFormatException e) {
        }
      }
      if (lastWeatherCode != WeatherPrefs.getInstance(getContext()).weatherCode)
        lastWeatherCode = WeatherPrefs.getInstance(getContext()).weatherCode;
      ThreadPool.getInstance().execute(new Runnable()
      {
        @Override
        public final void run()
        {
          List<CityInfo> citys = CityRepository.getCities(getContext());
          cityHandler.sendMessage(cityHandler.obtainMessage(2, citys));
        }
      });
      return true;
    }
    return false;
  }

  /**
   * info.type selects the layout: 0 for scrolling title plus round image, 1 for banner. Other
   * numbers are ignored and non-numeric types are caught. The image is only requested while a
   * controller is set and not paused. index is saved as the show position, and a forced load also
   * stamps the time checkPromotionRefresh measures from.
   */
  @Override
  public final void onPromotionLoaded(final PromotionBaseInfo info, final int index, final boolean forced)
  {
    try
    {
      int type = Integer.parseInt(info.type);
      if (type == 0) {
        mahaloPromotion = info;
        this.promotionInfo = null;
        this.promotionImage.setVisibility(View.GONE);
        // Resets to the plain theme colour, without animation, before the title image arrives.
        if (AppSettings.getInstance(this.context).nightMode)
          applyBackgroundColor(Color.BLACK, false);
        else
          applyBackgroundColor(Color.WHITE, false);
        if ((this.controller != null) && (!this.controller.isPaused())) {
          try {
            ImageLoader.with(this.context.getApplicationContext()).load(info.opImages[0].trim()).listener(new ImageLoadListener<String, ImageResource>()
            {
              // Runs once the image has loaded into sunImage: it hides the banner, shows the title
              // layout and starts the scroll.
              private boolean showTitlePromotion()
              {
                if (promotionImage != null) {
                  promotionImage.setVisibility(View.GONE);
                }
                mahaloLayout.setVisibility(View.VISIBLE);
                promotionTitle.setText(info.name);
                if (promotionTitle != null)
                {
                  if (titleAnimator == null) {
                    // Keyframes offsetPx, 0, -offsetPx over 4 seconds. At 3x density offsetPx is
                    // 240, so the title glides from +240 px to -240 px and restarts endlessly.
                    titleAnimator = ObjectAnimator.ofFloat(promotionTitle, "translationX", new float[] { 
                            offsetPx, 0.0F, -offsetPx });
                    titleAnimator.setInterpolator(new LinearInterpolator());
                    titleAnimator.setDuration(4000L);
                    titleAnimator.setRepeatMode(ValueAnimator.RESTART);
                    titleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                  }
                  titleAnimator.start();
                  titleScrolling = true;
                }
                if (forced)
                {
                  // A forced picture restarts the interval that checkPromotionRefresh compares
                  // against, so the next forced load waits a full interval.
                  PrefsUtil.putLong(context, "promotion_pref_next_pic_time", System.currentTimeMillis());
                  Bundle bundle = new Bundle();
                  bundle.putString("name_s", "app_humans");
                  bundle.putString("from_source_s", "home_page");
                  DownloadStatReporter.logEvent(67240565, bundle);
                }
                PrefsUtil.putInt(context, "promotion_pref_show_position", index);
                return false;
              }

              @Override
              public final boolean onLoaded()
              {
                return showTitlePromotion();
              }
            }).into(sunImage);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (type == 1) {
        promotionInfo = info;
        this.mahaloLayout.setVisibility(View.GONE);
        if ((this.controller != null) && (!this.controller.isPaused())) {
          try {
            ImageLoader.with(this.context.getApplicationContext()).load(info.opImages[0].trim()).listener(new ImageLoadListener<String, ImageResource>()
            {
              // Runs once the banner image has loaded: it hides the title layout and tints the
              // background from the promotion.
              private boolean showBannerPromotion()
              {
                if (mahaloLayout != null) {
                  mahaloLayout.setVisibility(View.GONE);
                }
                promotionImage.setVisibility(View.VISIBLE);

                int color;
                try
                {
                  // bgImage is expected in a form Color.parseColor accepts, such as "#FF8800";
                  // anything else falls back to the theme colour.
                  color = Color.parseColor(info.bgImage);
                } catch (Exception e) {
                  e.printStackTrace();
                  color = keepBackground ? Color.BLACK : Color.WHITE;
                }
                // Animated, unlike the reset done for title promotions.
                applyBackgroundColor(color, true);

                if (forced)
                {
                  PrefsUtil.putLong(context, "promotion_pref_next_pic_time", System.currentTimeMillis());
                  Bundle bundle = new Bundle();
                  bundle.putString("name_s", "button_stop");
                  bundle.putString("from_source_s", "home_page");
                  DownloadStatReporter.logEvent(67240565, bundle);
                }
                PrefsUtil.putInt(context, "promotion_pref_show_position", index);
                return false;
              }

              @Override
              public final boolean onLoaded()
              {
                return showBannerPromotion();
              }
            }).into(promotionImage);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Colours this view unless keepBackground is set, and lets the controller follow with the same
   * colour.
   */
  final void applyBackgroundColor(int color, boolean animate)
  {
    if (!keepBackground)
      setBackgroundColor(color);
    if (controller != null)
      controller.setThemeColor(color, animate);
  }

  public final void stopTitleAnimation()
  {
    if ((titleAnimator != null) && (titleScrolling))
    {
      titleAnimator.cancel();
      titleScrolling = false;
    }
  }

  /**
   * Passing false leaves every text unchanged.
   */
  public final void showEmptyState(boolean showIcon)
  {
    if (showIcon) {
      degreeText.setText("--");
      weatherDesc.setText("--");
      positionText.setText(getResources().getString(R.string.choose_city));
    }
  }

  /**
   * Also makes the controller the URL opener of the click handler, creating the handler first if
   * it is missing.
   */
  public final void setController(WeatherController wc)
  {
    controller = wc;
    if (promotionClicker == null)
      promotionClicker = new PromotionClickHandler(context);
    this.promotionClicker.urlOpener = controller;
  }

  /**
   * Shows only the first city; a null or empty list keeps the current text.
   */
  public void setCityText(List<CityInfo> cityList)
  {
    if ((cityList != null) && (cityList.size() != 0)) {
      CityInfo cityInfo = cityList.get(0);
      this.positionText.setText(cityInfo.name);
    }
  }

  @Override
  public void onClick(View view)
  {
    if (view == null)
      return;
    switch (view.getId()) {
      case R.id.temperature_layout:
        if (controller != null)
        {
          controller.openPage("weather");
        }
        break;
      case R.id.ll_city_change:
        ((Activity)getContext()).startActivityForResult(new Intent(getContext(), WeatherSettingActivity.class), 4104);
        break;
      case R.id.ll_mahalo:
        if (this.promotionClicker != null) {
          // Title promotions are handled with mode 2 and banners with mode 1.
          this.promotionClicker.handleClick(this.mahaloPromotion, 2);
        }
        break;
      case R.id.iv_promotion:
        // A banner without a URL goes to the click handler; one with a URL opens in the controller
        // and is logged as a banner click.
        if (TextUtils.isEmpty(this.promotionInfo.url)) {
          if (this.promotionClicker != null)
            this.promotionClicker.handleClick(this.promotionInfo, 1);
        }
        else {
          if ((controller != null) && (this.promotionInfo != null))
          {
            controller.openPage(this.promotionInfo.url);
            DownloadStatReporter.logClick("banner_humans");
          }
        }
        break;
    }

  }

  /**
   * Without a network it shows the error state at once. With no saved city it requests weather
   * with a null city. Otherwise it needs a current city, shows any cached payload immediately and
   * then decides whether that cache is stale.
   */
  public final void refreshWeather()
  {
    if (!NetworkUtils.isNetworkAvailable(getContext()))
    {
      showWeatherError();
    } else {
      this.weatherUnavailable = false;
      if (CityRepository.getCities(getContext()).size() == 0)
      {
        WeatherRequester.requestWeather(this.loadCallback, null);
      }
      else
      {
        WeatherRequester requester = this.weatherRequester;
        WeatherLoader.WeatherCallback callback = this.loadCallback;
        WeatherLoader.Store.getCachedWeather(requester.context);

        CityInfo gpsAddress = WeatherLoader.Store.getCurrentCity();
        if (gpsAddress == null)
        {
          if (callback != null) {
            // No current city ends in the error state through the callback.
            callback.onLocationMissing();
          }
          return;
        }

        CachedWeather caches = WeatherLoader.Store.getCachedWeather(requester.context);

        if (caches != null)
        {
          if ((callback != null) && (caches.payload != null))
          {
            WeatherPayload payload = caches.payload;
            WeatherResult results = TemperatureUtils.toWeatherResult(requester.context, payload);
            // Re-renders from prefs before any new request, so the user sees the cache while a
            // refresh runs.
            callback.onWeatherResult(results);
          }

          Context ctx = requester.context;
          long updateTime = caches.updateTime;
          int interval = caches.payload != null ? caches.payload.getUpdateInterval() : 0;
          boolean needsUpdate;
          // An update time of 0 means the cache was never refreshed.
          if (updateTime == 0L) {
            needsUpdate = true;
          } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // A cache from an earlier day is always refreshed.
            if (!DateUtils.isToday(updateTime)) {
              needsUpdate = true;
            } else {
              long now = calendar.getTimeInMillis();
              // Mode 2 refreshes after the payload's interval, the other modes when the time slot changed.
              int mode = WeatherConfig.getInstance(ctx).getInt("weather.apus.update.time.switch.apus", 2);
              // Config values outside 0..2 fall back to the interval mode.
              if (mode < 0 || mode > 2) {
                mode = 2;
              }
              if (mode == 2) {
                // With an interval of 30 the limit is 1800000 ms, so a cache 31 minutes old is
                // refreshed. A negative age, from a clock set back, also triggers a refresh.
                needsUpdate = now - updateTime > interval * 60 * 1000 || now - updateTime < 0L;
              } else if (mode == 1) {
                int slot = TemperatureUtils.getTimeSlot(ctx, hour);
                calendar.setTimeInMillis(updateTime);
                // Only a later time slot than the one at update time triggers a refresh; the same
                // or an earlier slot keeps the cache.
                needsUpdate = slot > TemperatureUtils.getTimeSlot(ctx, calendar.get(Calendar.HOUR_OF_DAY));
              } else {
                int slot = TemperatureUtils.getDefaultTimeSlot(hour);
                calendar.setTimeInMillis(updateTime);
                needsUpdate = slot > TemperatureUtils.getDefaultTimeSlot(calendar.get(Calendar.HOUR_OF_DAY));
              }
            }
          }

          if (needsUpdate)
          {
            CityInfo city = WeatherLoader.Store.getCurrentCity();
            // Without a city no request is made and the shown cache stays.
            if (city != null)
            {
              WeatherRequester.requestWeather(callback, city);
            }

          } else {
            if (callback != null) {
              // A fresh cache is passed through onWeatherLoaded, which saves it and re-renders,
              // and the weather provider is told about the update.
              callback.onWeatherLoaded(caches.payload);
              WeatherProvider.notifyUpdated(requester.context);
            }
          }
          return;
        }
        if (callback != null)
          callback.onWeatherResult(null);
        return;
      }
    }
  }

  private final void showWeatherError()
  {
    showEmptyState(true);
    this.weatherUnavailable = true;
    // Storing 3200 makes later loadCachedWeather calls return false until new weather is saved.
    WeatherPrefs.getInstance(getContext()).setWeatherCode(3200);
  }

  /**
   * Holds the view weakly so a queued message does not keep it alive; messages other than 2 are
   * ignored.
   */
  static final class CityTextHandler extends Handler {
    private WeakReference<WeatherView> viewRef;

    public CityTextHandler(WeatherView view) { this.viewRef = new WeakReference<WeatherView>(view); }

    @Override
    public final void handleMessage(Message msg) {
      if (this.viewRef.get() != null)
        switch (msg.what)
        {
          case 2:
            this.viewRef.get().setCityText((List<CityInfo>) msg.obj);
            break;
        }
    }
  }

  /**
   * Forwards loader results to the view if it still exists; all failure paths end in
   * showWeatherError.
   */
  static final class WeatherCallbackImpl
          implements WeatherLoader.WeatherCallback
  {
    private final WeakReference<WeatherView> viewRef;

    private WeatherCallbackImpl(WeatherView view)
    {
      this.viewRef = new WeakReference<WeatherView>(view);
    }

    @Override
    public final void onWeatherLoaded(WeatherPayload result) {
      WeatherView view = this.viewRef.get();
      if (view != null)
      {
        if (result == null) {
          view.showWeatherError();
        } else {
          List<CityInfo> cities = new ArrayList<CityInfo>();
          cities.add(((CityWeatherPayload)result).city);
          CityRepository.saveCities(view.getContext(), cities);
          WeatherResult weatherResult = new WeatherResult(view.getContext(), result.getWeatherData());
          WeatherPrefs.getInstance(view.getContext()).setTemperature("" + weatherResult.temperature);
          WeatherPrefs.getInstance(view.getContext()).setWeatherCode(weatherResult.weatherCode);
          view.loadCachedWeather();
        }
      }
    }

    @Override
    public final void onError()
    {
      WeatherView view = this.viewRef.get();
      if (view == null)
        return;
      view.showWeatherError();
    }

    @Override
    public final void onLocationMissing()
    {
      WeatherView view = this.viewRef.get();
      if (view == null)
        return;
      view.showWeatherError();
    }

    @Override
    public final void onWeatherResult(WeatherResult results)
    {
      WeatherView view = this.viewRef.get();
      if (view == null)
        return;
      if (results == null)
        view.showWeatherError();
      else
        view.loadCachedWeather();
    }
  }
}
