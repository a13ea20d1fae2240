package ru.elsatec.tsa2016lite.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import calvino.utils.SelectedTimeZoneCalendar;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.elsatec.tsa2016lite.MeApplication;
import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.content.BaZiCollisions;
import ru.elsatec.tsa2016lite.content.Database;
import ru.elsatec.tsa2016lite.ui.OnLayoutDidChange;
import ru.elsatec.tsa2016lite.ui.OnTimestampDidChange;
import ru.elsatec.tsa2016lite.ui.ViewPagerAdapter;
import ru.elsatec.tsa2016lite.utils.DateTime;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

/*
 * Базовый класс для контейнеров с контентом.
 * Отображает контент и позволяет перелистывать даты
 */
public abstract class BaseContentLayout extends RelativeLayout
	                                    implements OnLayoutDidChange, OnTimestampDidChange, ViewPager.OnPageChangeListener {
	
  /**
   * Context-only constructor. init() is not called here, so a subclass must call it once the child
   * views exist.
   */
  public BaseContentLayout(final Context context) {
    super(context);
  }

  public BaseContentLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseContentLayout(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  // ----------------------------------------------------------------------------------------------
  protected void init() {
    // Pages must be created before the adapter is built, because the adapter is given this list.
    final Context context = getContext();
  
  	// Создаем группу страниц (View) для ViewPager
    for (int idx = 0; idx < PAGES_COUNT; ++idx) {
      // makeView() yields null when the context is not an Activity, so a page entry can be null.
      mPages.add(makeView());
    }

    // Находим ViewPager в разметке 
    final mediarium.view.ViewPager view = (mediarium.view.ViewPager) findViewById(R.id.view_pager);
    if (null != view) {
    	// Добавляем адаптер с нашим набором страниц (View) и подписываемся на события 
    	// ViewPager'а для успешной подмены страниц при прокрутке
      ViewPagerAdapter adapter = new ViewPagerAdapter(getContext(), mPages);
      view.setAdapter(adapter);
      view.setOnPageChangeListener(this);
      mViewPager = view;
    }

    // Находим кнопку выбора даты
    if (context instanceof Activity) {
      // The date button is looked up in the whole Activity, not inside this layout, so it may sit
      // outside it.
      mCalendarPeriodButton = (Button)((Activity)context).findViewById(R.id.btn_calendar_period);
    }
    
    // Обновляем содержимое для текущего времени
    onTimestampDidChange(MeApplication.instance().getTimestamp());
    
    // Запоминаем текущую страницу
    mPagePosition = getPagePosition();
  }
  
  protected mediarium.view.ViewPager getViewPager() {
    return mViewPager;
  }

  protected int getPagePosition() {
    return mViewPager.getCurrentItem();
  }

  /**
   * Inflates a fresh page with no parent. Returns null unless the context is an Activity.
   */
  public View makeView() {
    final Context context = getContext();
    ViewGroup layout = null;
    if (context instanceof Activity)
      layout = (ViewGroup)((Activity)context).getLayoutInflater().inflate(R.layout.view_content, null, false);
    return layout;
  }

  // OnLayoutDidChange
  /** {@inheritDoc} */
  @Override
  public void onLayoutDidChange() {
    onTimestampDidChange(MeApplication.instance().getTimestamp());
  }

  // OnTimestampDidChange
  /** {@inheritDoc} */
	@Override
  public void onTimestampDidChange(final DateTime timestamp) {
  	// Обновляем текст кнопки даты
    updateButtonText(timestamp);
    
    // Обновляем состояние ViewPager'а
    updateViewPagerState();
  }

  /** {@inheritDoc} */
	@Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

	/** {@inheritDoc} */
  @Override
  public void onPageScrollStateChanged(int state) {
    switch (state) {
      // While the pager is still settling, only the button label is updated to the target page's
      // date. The shared timestamp is left alone.
      case ViewPager.SCROLL_STATE_SETTLING: {
        final DateTime timestamp = getPageTimestamp(getPagePosition());
        if (null != timestamp) {
          updateButtonText(timestamp);
        }
        break;
      }
      case ViewPager.SCROLL_STATE_IDLE: {
        // getPageTimestamp() compares against the previous mPagePosition, so that field must only
        // be updated after this call.
        final DateTime timestamp = getPageTimestamp(getPagePosition());
        if (null != timestamp) {
          MeApplication.instance().setTimestamp(timestamp);
        }
        mPagePosition = getPagePosition();
        break;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onPageSelected(final int position) {
    final MeApplication app = MeApplication.instance();
    // Only the edge pages set a transition; landing on the center page leaves the last one in
    // place.
    if (0 == position) {
      app.setCurrentDateTransition(MeApplication.DateTransition.DATE_DECREMENT);
    } else if (2 == position) {
      app.setCurrentDateTransition(MeApplication.DateTransition.DATE_INCREMENT);
    }
  }

  /**
   * Построить описание прогноза для даты
   */
  protected abstract Spanned buildDescription(final DateTime timestamp, final JSONObject jObj);

  /**
   * Получить следующую дату прогноза
   */
  protected abstract DateTime getNextTimestamp();

  /**
   * Получить предыдущую дату прогноза
   */
  protected abstract DateTime getPrevTimestamp();

  // ----------------------------------------------------------------------------------------------
  private boolean initView(final View view, SlideViewDirection direction) {
    DateTime timestamp = null;
    // SLIDE_RIGHT fills a page with the previous date, SLIDE_LEFT with the next one.
    switch (direction) {
      case NO_SLIDE:    timestamp = MeApplication.instance().getTimestamp();   break;
      case SLIDE_RIGHT: timestamp = getPrevTimestamp();                        break;
      case SLIDE_LEFT:  timestamp = getNextTimestamp();                        break;
    }
    timestamp = MeApplication.instance().filterTimestamp(timestamp);
    // filterTimestamp() may yield null. The result still reports whether a date exists, even when
    // the view is null.
    if (null != view && null != timestamp) {
    	// Получаем данные из базы для заданного направления
    	JSONObject jObj;
    	if (!(this instanceof DayLayout)) {
        jObj = Database.instance().fetchBaZi(timestamp);
      } else {
        jObj = Database.instance().fetchBaZi(timestamp, true);
      }
    	
    	// Добавляем информацию о коллизиях
      try {
        // If collisions cannot be added, jObj keeps the plain record returned by the database.
        jObj = BaZiCollisions.instance().setCollisions(jObj);
      } catch (JSONException e) {}
      
      // Если вьюшка является ScrollView, то прокручиваем вверх
      if (view instanceof ScrollView) {
        ((ScrollView)view).scrollTo(0, 0);
      }
      
      // Находим View для отображения прогноза
      final TextView textView = (TextView)view.findViewById(R.id.view_description);
      if (null != textView) {
      	// Заполняем вью описанием прогноза
        final Spanned text = buildDescription(timestamp, jObj);
        textView.setText(text, TextView.BufferType.SPANNABLE);
      }
    }
    return (null != timestamp);
  }

  /**
   * Обновляет состояние {@link mediarium.view.ViewPager} в зависимости от выбранной даты.
   * Если для соседней страницы нет даты, текущая страница смещается к краю
   */
  private void updateViewPagerState() {
    // Example: with no previous date, page 0 gets today and page 1 gets the next date, and page 0
    // is selected. With no next date, page 1 gets the previous date, page 2 gets today, and page 2
    // is selected. Otherwise the pages hold previous, today and next, and page 1 is selected.
    int position = CENTER_PAGE;

    if (!initView(getContentView(0), SlideViewDirection.SLIDE_RIGHT)) {
      position = 0;
      initView(getContentView(1), SlideViewDirection.SLIDE_LEFT);
    } else if (!initView(getContentView(2), SlideViewDirection.SLIDE_LEFT)) {
      position = 2;
      initView(getContentView(1), SlideViewDirection.SLIDE_RIGHT);
    }
    initView(getContentView(position), SlideViewDirection.NO_SLIDE);
    
    // Jumps without animation, so the re-centering is not seen as a swipe.
    mViewPager.setCurrentItem(position, false);
  }

  private View getContentView(final int position) {
    // Only positions 0 to 2 are valid; any other position gives null, which initView() skips.
    return ((position >= 0 && position <= 2) ?
            mPages.get(position).findViewById(android.R.id.content) : null);
  }
  
  // Обновляет надпись на кнопке календаря
  private void updateButtonText(final DateTime timestamp) {
    if (null != mCalendarPeriodButton) {
    	
    	/*
    	 * Если часовые пояса не совпадают, то записываем
    	 * день, месяц и час из календаря в переданный timestamp
    	 * и в итоге получаем переданный timestamp в нужном часовом поясе 
    	 */
      if (!timestamp.getTimeZone().getDisplayName().equalsIgnoreCase(MainPrefs.getTimeZone().getDisplayName())) {
        // The clone keeps the old field values, because switching the zone changes what the fields
        // of timestamp read. The timestamp passed in is modified in place.
        final SelectedTimeZoneCalendar cal = timestamp.clone();
        timestamp.setSelectedTimeZone();
        // Only year, month, day of month and hour are carried over; the other fields come from
        // the timestamp after setSelectedTimeZone().
        timestamp.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        timestamp.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        timestamp.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        timestamp.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
      }
      
      String label = timestamp.toDateString();
      mCalendarPeriodButton.setText(label);
    }
  }
  
  private DateTime getPageTimestamp(int position) {
    DateTime timestamp = null;
    // The center page counts as "previous" when it was reached from page 2. Example: mPagePosition
    // 2 and position 1 means one date back. Position 1 reached from 1 matches neither branch and
    // passes null to filterTimestamp().
    if (position < CENTER_PAGE || (position == CENTER_PAGE && position < mPagePosition)) {
      if (DateTime.dateTimeInLimits(SlideViewDirection.SLIDE_RIGHT)) {
        timestamp = getPrevTimestamp();
      } else {
        return null;
      }
    } else if (position > CENTER_PAGE || (position == CENTER_PAGE && position > mPagePosition)) {
      if (DateTime.dateTimeInLimits(SlideViewDirection.SLIDE_LEFT)) {
        timestamp = getNextTimestamp();
      } else {
        return null;
      }
    }
    return MeApplication.instance().filterTimestamp(timestamp);
  }

  public enum SlideViewDirection {
    NO_SLIDE,
    SLIDE_UP,
    SLIDE_RIGHT,
    SLIDE_DOWN,
    SLIDE_LEFT,
  }

  /** Кнопка выбора даты */
  private Button mCalendarPeriodButton;     
  
  /** Количество слайдов */
  protected static final int PAGES_COUNT = 3;  
  
  /** Центральный слайд */
  protected static final int CENTER_PAGE = 1;     

  /**
   *  Массив с View (экранами), которые помещаются в слайд
   */
  private final ArrayList<View> mPages = new ArrayList<View>();

  /** Модифицированный ViewPager с возможностью отключения листания */
  private mediarium.view.ViewPager mViewPager;

  /**
   * Code elsewhere assumes pages 0 to 2, so PAGES_COUNT cannot change on its own.
   */
  private int mPagePosition = CENTER_PAGE;
}
