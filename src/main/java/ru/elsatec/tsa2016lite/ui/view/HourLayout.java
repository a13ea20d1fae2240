/*
 * Builds the hour view of a content panel: it steps to the previous or next hour through the
 * application's shared timestamp and renders an HTML description from the "hour" section of the
 * content JSON. The description is a heading with the time and its animal, then an optional
 * season-change time, an optional "hour_day" collision block and one block per hour star. The
 * result is converted with Html.fromHtml. Missing optional sections are skipped; only a missing
 * "hour" object gives empty text.
 */
package ru.elsatec.tsa2016lite.ui.view;

import android.content.Context;
import android.content.res.Resources;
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
import ru.elsatec.tsa2016lite.utils.DateTime;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

@EViewGroup
public class HourLayout extends BaseContentLayout {

	public HourLayout(Context context) {
		this(context, null);
	}

	public HourLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HourLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	@AfterViews
	protected void init() {
		super.init();
	}

	@Override
	protected DateTime getPrevTimestamp() {
		// Navigation moves one hour back from the application-wide timestamp rather than from the
		// shown ts.
		return MeApplication.instance().getTimestamp().getPrevHour();
	}
	
	@Override
	protected DateTime getNextTimestamp() {
		return MeApplication.instance().getTimestamp().getNextHour();
	}

	@Override
	protected Spanned buildDescription(DateTime ts, JSONObject content) {
		String htmlBody = "<html><body>";
		
		final String htmlBr = "<br><br>";

		final String htmlSp = "<small><small><small><br><br></small></small></small>";

		final Database dbi = Database.instance();
		
		final Resources res = getResources();

		JSONObject jsonContent;
		
		try
		{
			jsonContent = content.getJSONObject("hour");
		}
		catch (JSONException e)
		{
			// Without an "hour" object nothing is rendered, not even the time heading.
			return(new SpannedString(""));
		}

		String hourAnimals[] = res.getStringArray(R.array.bazi_animals);
		
		int nh = ts.getHours();
		
		// with DST an even hour belongs to the animal of the preceding odd hour
		if (MainPrefs.getUseDST())
		{
			// For example, hour 4 becomes 3, while hour 0 and odd hours are left unchanged.
			if ((nh != 0)&&(nh%2 == 0))
			{
				nh--;
			}
		}
		
		for (int i = 0; i<hourAnimals.length; i++)
		{
			// Each array entry is "hour,name"; if no entry's hour equals nh, no heading is added.
			String[] r = hourAnimals[i].split(",");
			if (Integer.parseInt(r[0]) == nh)
			{
				htmlBody =  htmlBody+String.format("<big><b>%s&nbsp;%s</b></big>",
				ts.toTimeString(),
				r[1]);
				break;
			}
		}
		
		DateTime st = SeasonChanges.instance().getCurrentSeasonDate(ts);
		if (st != null)
		{
		
			final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
			Locale.getDefault());
			// The HH:mm text is formatted in UTC, not in the device's default zone.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			final String stime = sdf.format(new Date(st.getTimeInMillis()));
		
			htmlBody =  htmlBody+String.format(
			"%s<font color='%s'><b>%s %s</b></font>",
				htmlSp,
				ContentManager.colorToString(R.color.span_red),
				res.getString(R.string.label_season_change), stime);
		}
		
		String hBody = "";

		JSONObject hourBottomCollisionsJson;
		
		try
		{
			// The block is appended only after every lookup succeeds, so any JSONException,
			// including a missing title or desc, drops the whole collisions block.
			hourBottomCollisionsJson = jsonContent.getJSONObject("bottom").getJSONObject("collisions");
		
			if (hourBottomCollisionsJson.has("hour_day"))
			{
				JSONObject o = dbi.fetchCollisionDesc("hour_day");
				hBody = hBody +
				htmlBr+
				"<big><font color='"+
				ContentManager.colorToString(R.color.span_red)+
				"'><b>"+o.getString("title")+"</b></font></big><br>"+
				o.getString("desc");
			}
			
			htmlBody = htmlBody+hBody;
		}
		catch (JSONException e)
		{
		}

		hBody = "";
		 
		JSONArray hourStarsJson;
		
		try
		{
			// As above, a JSONException inside the loop discards every star built so far, because
			// hBody is appended only after the loop.
			hourStarsJson = jsonContent.getJSONObject("stars").getJSONArray("hour_stars");
			
			int count = hourStarsJson.length();
			for (int idx = 0; idx < count; idx++)
			{
				JSONObject r = dbi.fetchStarOfHour(hourStarsJson.getInt(idx));
				
				// Star ids with no database row are skipped silently.
				if (r != null)
				{
					// A positive effect is shown in green; zero or a negative effect is shown in
					// red.
					int color = (r.getInt("effect") > 0) ? R.color.span_green : R.color.span_red;
					
					hBody = hBody +
					htmlBr+
					"<big><font color='"+
					ContentManager.colorToString(color)+
					"'><b>"+r.getString("title")+"</b></font></big><br>"+
					r.getString("desc");
				}
			}
		
			htmlBody = htmlBody+hBody;
		}
		catch (JSONException e)
		{
		}
		
		htmlBody = htmlBody+"</body></html>";
		
		return(Html.fromHtml(htmlBody));
	}
}
