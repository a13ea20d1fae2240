/*
 * Renders one day's forecast into the three pager pages managed by the base class, whose
 * neighbours sit one day before and after the application timestamp. buildDescription takes the
 * JSON fetched for a date, reads its "day", "month" and "year" sections, looks up titles and texts
 * in Database, and joins them into one HTML string in a fixed order. Each section sits in its own
 * try block, so a missing key or failed lookup drops only that section. checkZanChu can swap in
 * the zan-chu data of a season-change moment. Paging is switched on or off on each layout change.
 */
package ru.elsatec.tsa2016lite.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elsatec.tsa2016lite.MeApplication;
import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.content.ContentManager;
import ru.elsatec.tsa2016lite.content.Database;
import ru.elsatec.tsa2016lite.content.SeasonChanges;
import ru.elsatec.tsa2016lite.ui.OnLayoutDidChange;
import ru.elsatec.tsa2016lite.utils.DateTime;

/** Показывает прогноз выбранного таймстэмпа ({@link MeApplication#getTimestamp()}). */
@EViewGroup
public class DayLayout extends BaseContentLayout implements OnLayoutDidChange  {
  /**
   * The shorter constructors chain to the three-argument one, so every instance goes through the
   * same super call; none of them builds pages, which happens later in init.
   */
  public DayLayout(final Context context) {
    this(context, null);
  }

  public DayLayout(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DayLayout(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  /** {@inheritDoc} */
  @Override
  @AfterViews
  protected void init() {
    // The @AfterViews annotation makes this run only after the child views exist, which the base
    // init needs to find the pager and to fill the pages for the current timestamp.
    super.init();
  }

  // OnLayoutDidChange
  /** {@inheritDoc} */
  @Override
  public void onLayoutDidChange() {
    mediarium.view.ViewPager viewPager = getViewPager();
    // Swiping is allowed only while the application reports itself activated. It is set before the
    // base call, which refills all three pages.
    viewPager.setPagingEnabled(MeApplication.isActivated());
    super.onLayoutDidChange();
  }

  @Override
  protected DateTime getPrevTimestamp() {
    // initView passes this through filterTimestamp and treats a null result as a missing page,
    // which pins the pager to its left edge.
    return MeApplication.instance().getTimestamp().getPrevDay(); 
  }

  @Override
  protected DateTime getNextTimestamp() {
    return MeApplication.instance().getTimestamp().getNextDay();
  }

  @Override
  protected Spanned buildDescription(final DateTime ts, final JSONObject jObj) {
    // resultBr separates major blocks with a full blank line. resultSp gives a smaller gap,
    // because its two breaks are wrapped in three levels of small text.
    String result = "<html><body>";
    String resultBr = "<br><br>";
    String resultSp = "<small><small><small><br><br></small></small></small>";
    Integer iObj;
    JSONArray jArr, jArr2;
    JSONObject jTmp;
    String text;
    final Database dbi = Database.instance();
    final Resources res = getResources();

    final JSONObject jDay, jMDOnly;
    // Nearly every section below reads jDay or jMDOnly. If either is missing, the whole
    // description is empty rather than partial.
    try {
      jDay = jObj.getJSONObject("day");
      jMDOnly = jDay.getJSONObject("top").getJSONObject("moon");
    } catch (JSONException e) {
      return new SpannedString("");
    }

    // Название сезона + время изменения
    String st = SeasonChanges.instance().getCurrentSeasonName();
    if (null != st) {
      result += String.format("<b>%s:</b> \"%s\"", res.getString(R.string.label_season), st);
    }
    // The season change line appears only when SeasonChanges finds a change for this date. Its
    // time uses HH:mm in UTC, so 05:07 UTC shows as "05:07" in any device zone.
    DateTime seasonTS = SeasonChanges.instance().getCurrentSeasonDate(ts);
    
    if (null != seasonTS) {
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      text = sdf.format(new Date(seasonTS.getTimeInMillis()));
      result += resultSp + String.format("<font color='%s'><b>%s %s</b></font>",
                ContentManager.colorToString(R.color.span_red), 
                res.getString(R.string.label_season_change), text);
    }
    
    // Строка с названием дня недели

    final String[] weekdays = getResources().getStringArray(R.array.weekday_names);
    // Shifts the weekday value by five, modulo seven, to index the resource array: a value of 2
    // gives index 0 and a value of 1 gives index 6.
    result += resultSp + "<b>" + res.getString(R.string.label_weekday) + ":</b> " + weekdays[(ts.getDayOfWeek()+5)%7];
    
    // Строка с лунным днём
    try {
      iObj = jMDOnly.getInt("day");
      result += resultSp + "<b>" + res.getString(R.string.label_moon_day) + ":</b> " + iObj.toString();
    } catch (JSONException e) {}
    
    // Строка с плюсами/минусами 
    try {
      final int dizhi = jDay.getJSONObject("bottom").getInt("zv");
      text = "";
      // Zero or negative branch numbers add neither the plus line nor the minus line; the catch
      // covers only a missing "bottom" or "zv".
      if (dizhi > 0) {
        text += resultSp 
             + "<font color='" + ContentManager.colorToString(R.color.span_green) + "'>" 
             + res.getString(R.string.lable_bazi_animal_plus)
             + ContentManager.getBaZiAnimalsPlus(dizhi) 
             + "</font>";
        text += resultSp 
             + "<font color='" + ContentManager.colorToString(R.color.span_red) + "'>" 
             + res.getString(R.string.lable_bazi_animal_minus) 
             + ContentManager.getBaZiAnimalsMinus(dizhi) 
             + "</font>";
      }
      result += text;
    } catch (JSONException e) {}
    
    // Строка с Зан-Чу ---------------------
    JSONObject cachedZanChu = checkZanChu(ts);
    try {
        JSONObject zanChu;
        if (null != cachedZanChu) {
          zanChu = cachedZanChu.getJSONObject("day").getJSONObject("top").getJSONObject("zan_chu");
        } else {
          zanChu = jDay.getJSONObject("top").getJSONObject("zan_chu"); 
        }
      text = "";
      if (zanChu.has("zan_chu")) {
        int zanchu = zanChu.getInt("zan_chu");
        jTmp = dbi.fetchZanChu(zanchu);
        // The number, title and description are added only when the database has an entry for that
        // zan-chu number; otherwise the block starts straight with the plus/minus lines.
        if (null != jTmp) {
          text += resultBr + "<big><b>" + String.valueOf(zanchu) + ". " + jTmp.getString("title") + "</b></big>";
          text += "<br>" + jTmp.getString("desc");
        }
      }
      result += text;
      // Resetting text here lets the minus branch tell whether a plus line was written.
      text = "";
      if (zanChu.has("plus")) {
      	/*считываем лунный день*/
        int lunar_day = jMDOnly.getInt("day");
        text += resultSp + "<img src='ic_bazi_plus' />: ";
        jArr2 = zanChu.getJSONArray("plus");
        final int jArrLength = jArr2.length();
        for (int idx = 0; idx < jArrLength; ++idx) {
          int plusx = jArr2.getInt(idx);
          
          // Element 22 is left out until lunar day 17: with plus [3, 22] on lunar day 16, only
          // element 3 is listed.
          if( plusx == 22 && lunar_day < 17 ){
        	  continue;
          }
          
          // The comma goes before every element but the first listed, so a skipped last element
          // leaves none behind.
          if (!text.endsWith(": ")) {
            text += ",";
          }
          text += dbi.fetchZanChuElement(plusx);
        }
      }
      if (zanChu.has("minus")) {
        // With no plus line, the minus line opens with the small gap; after a plus line, it only
        // breaks the line.
        text += (text.equals("")? resultSp : "<br>") + "<img src='ic_bazi_minus' />: ";
        jArr2 = zanChu.getJSONArray("minus");
        for (int idx = 0, jArrLength = jArr2.length(); idx < jArrLength; ++idx) {
          int minus = jArr2.getInt(idx);
          text += dbi.fetchZanChuElement(minus);
          // Minus elements are separated by commas with none after the last, since nothing is
          // skipped in this loop.
          if (idx != jArrLength - 1) {
            text += ",";
          }
        }
      }
      result += text;
    } catch (JSONException e) {}

    // Строка с коллизиями
    try {
      text = "";
      // Only the presence of the "day_year" and "day_month" keys counts; their values are never
      // read, and texts come from the database by key.
      jTmp = jDay.getJSONObject("bottom").getJSONObject("collisions");
      JSONObject collision;
      if (jTmp.has("day_year")) {
        collision = dbi.fetchCollisionDesc("day_year");
        text += resultBr + "<big><font color='" + ContentManager.colorToString(R.color.span_red) + "'>" 
             + "<b>" + collision.getString("title") + "</b></font></big><br>" + collision.getString("desc");
      }
      if (jTmp.has("day_month")) {
        collision = dbi.fetchCollisionDesc("day_month");
        text += resultBr + "<big><font color='" + ContentManager.colorToString(R.color.span_red) + "'>" 
             + "<b>" + collision.getString("title") + "</b></font></big><br>" + collision.getString("desc");
      }
      result += text;
    } catch (JSONException e) {}
    
    // Строка с чи (название и описание)
    try {
        text = "";
        jArr = jObj.getJSONObject("month").getJSONObject("chi").getJSONArray("chi");
        for (int idx = 0, jArrLength = jArr.length(); idx < jArrLength; ++idx) {
          int id = jArr.getInt(idx);
          // Ids below 1 are skipped. Month and year chi use the same layout and differ only in the
          // title suffix.
          if (id >= 1) {
            jTmp = dbi.fetchChi(id);
            if (null != jTmp) {
              text += resultBr
              + "<big><font color='" + ContentManager.colorToString(R.color.span_red) + "'>" 
              + "<b>" + jTmp.getString("title") + " " + res.getString(R.string.label_chi_month_suffix) + "</b></font>"
              + "</big><br>"
              + jTmp.getString("desc")
              + resultSp
              + "<img src='ic_bazi_plus' />: " + jTmp.getString("plus")
              + "<br>"
              + "<img src='ic_bazi_minus' />: " + jTmp.getString("minus");
            }
          }
        }
        jArr = jObj.getJSONObject("year").getJSONObject("chi").getJSONArray("chi");
        for (int idx = 0, jArrLength = jArr.length(); idx < jArrLength; ++idx) {
          int id = jArr.getInt(idx);
          if (id >= 1) {
            jTmp = dbi.fetchChi(id);
            if (null != jTmp) {
              text += resultBr
              + "<big><font color='" + ContentManager.colorToString(R.color.span_red) + "'>" 
              + "<b>" + jTmp.getString("title") + " " + res.getString(R.string.label_chi_year_suffix) + "</b></font>"
              + "</big><br>"
              + jTmp.getString("desc")
              + resultSp
              + "<img src='ic_bazi_plus' />: " + jTmp.getString("plus")
              + "<br>"
              + "<img src='ic_bazi_minus' />: " + jTmp.getString("minus");
            }
          }
        }
        result += text;
    } catch (JSONException e) {}
    
    // Строка со звёздами дня
    try {
      text = "";
      jArr = jDay.getJSONObject("stars").getJSONArray("stars2");
      for (int idx = 0, jArrLength = jArr.length(); idx < jArrLength; ++idx) {
        int id = jArr.getInt(idx);
        jTmp = dbi.fetchStarOfDay(id);
        if (null != jTmp) {
          // A star with an effect of zero or less is titled in red and a positive one in green, so
          // a neutral star reads as unfavourable.
          int color = (jTmp.getInt("effect") <= 0 ? R.color.span_red : R.color.span_green);
          text += resultBr
          + "<big><font color='" + ContentManager.colorToString(color) + "'>" 
          + "<b>" + jTmp.getString("title") + "</b></font></big>"
          + "<br>"
          + jTmp.getString("desc");
        }
      }
    result += text;
    } catch (JSONException e) {}

    // Строка с неблагоприятными факторами
    try {
      text = "";
      jArr = jDay.getJSONObject("top").getJSONArray("misfortunes");
      for (int idx = 0, jArrLength = jArr.length(); idx < jArrLength; ++idx) {
        int id = jArr.getInt(idx);
        jTmp = dbi.fetchMisfortune(id);
        if (null != jTmp) {
          text += resultBr
          + "<big><font color='" + ContentManager.colorToString(R.color.span_red) + "'>" 
          + "<b>" + jTmp.getString("title") + "</b></font></big><br>"
          + jTmp.getString("desc");
        }
      }
      result += text;
    } catch (JSONException e) {}
    
    // Данные по текущему лунному дню
    try {
      iObj = jMDOnly.getInt("day");
      text = "";
      // Only lunar days 1 to 30 get a block, and fetchMoonDay takes a zero-based index, so day 1
      // reads entry 0 and day 30 entry 29.
      if (iObj > 0 && iObj < 31) {
        text += resultBr
        + "<big><b>" + String.valueOf(iObj) + res.getString(R.string.label_moon_day_suffix) + "</b></big><br>"
        + dbi.fetchMoonDay(iObj.intValue() - 1);
      }
      result += text;
    } catch (JSONException e) {}



    
    result += "</body></html>";
    // The ImageGetter resolves each img src, such as ic_bazi_plus, as a drawable resource name in
    // this package. An unknown name gives id 0 and a null drawable. Bounds are set to the
    // intrinsic size so the icon is drawn at its natural size.
    return Html.fromHtml(result,
                         new Html.ImageGetter() {
                           public Drawable getDrawable(String source) {
                             Drawable d = null;
                             int id = getResources().getIdentifier(source, "drawable", getContext().getPackageName());
                             if (id != 0) {
                               d = getResources().getDrawable(id);
                               if (null != d) {
                                 d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                               }
                             }
                             return d;
                           }
                         },
                         null);
  }
  
  
  /**
   * Looks up the season change tied to the previous day and compares its day of month in its own
   * zone with that in Beijing time. Only when they differ, for example a change late in the
   * evening that is already the next day in Beijing, does it return the BaZi record for the change
   * moment. In every other case it returns null and the caller keeps the current day's data.
   */
  private JSONObject checkZanChu(DateTime timestamp) {
    DateTime day = timestamp.getPrevDay();
    if (null != day) {
      DateTime changeSeasonDay = Database.instance().fetchSeasonChangeTimestamp(day);
      if (null != changeSeasonDay) {
        final DateTime changeSeasonDayBJ = changeSeasonDay.toBeijingTZ();
        int localDay = changeSeasonDay.getDay();
        int bjDay = changeSeasonDayBJ.getDay();
        if (localDay != bjDay) {
          return Database.instance().fetchBaZi(changeSeasonDay);
        }
      }
    }
    return null;
  }
}
