/*
 * Runs the refresh as a started service. scheduleAlarm sets an alarm that starts the service,
 * onStartCommand hands the work to a CHECKFORNEWSFEEDS MaintenanceTask, and that task runs
 * checkNewsFeed on its own thread. checkNewsFeed reads the first main_table row for the campaign,
 * posts the request, adds new campaigns to the newsfeeds table, stamps the row and stops the
 * service. Activities that bind get the one binder and so reach this same instance. newsfeedTask
 * is replaced only once it has finished, so one instance runs at most one check at a time.
 */
package com.telrodor.gamebooster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.telrodor.gamebooster.database.BitmapLoader;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;

/**
 * Fetches newsfeed campaigns from the feed server (the newsfeed_url string resource) into the
 * newsfeeds table, where MainActivity picks them up on its next start.
 */
public class MainAppService extends Service
{
	/**
	 * Connect and read timeout of the feed request, in milliseconds.
	 */
	private static final int FEED_TIMEOUT = 10000;

	/**
	 * The field initializer runs before the constructor body, so the binder holds this instance.
	 */
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * The running or last check; null until the first start command. Only onStartCommand replaces
	 * it.
	 */
	private MaintenanceTask newsfeedTask = null;

	/**
	 * The system builds the service through this public no-argument constructor.
	 */
	public MainAppService()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind gets the same binder, so all clients share this instance.
		return this.binder;
	}

	/**
	 * Sets a one-shot alarm that starts this service after the delay. onStartCommand then runs the
	 * newsfeed check on the task's own thread.
	 */
	public void scheduleAlarm(long delay)
	{
		// Request code 0 with no flags yields the same PendingIntent on every call, and
		// AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so only the
		// latest schedule remains.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, MainAppService.class), 0);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		// RTC counts wall-clock milliseconds and does not wake a sleeping device: with delay 60000
		// the service starts about a minute after this call, or when the device next wakes.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A check that is still running is not started a second time.
		if (this.newsfeedTask == null || this.newsfeedTask.isFinished())
		{
			this.newsfeedTask = new MaintenanceTask(this, TaskType.CHECKFORNEWSFEEDS);
			this.newsfeedTask.start(null);
		}
		// Only the alarm starts the service, so it is not recreated after being killed.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Posts language and campaign to the feed server and stores every campaign of the answer whose
	 * nid is not in the newsfeeds table yet, with its image, as DOWNLOADED. Rows already stored
	 * keep their content and status, so a NOTIFIED or SHOWN campaign does not come back. Runs on
	 * the task thread: the post and the image loads block.
	 */
	public void checkNewsFeed()
	{
		// A new helper for each check; all reads and writes below go through it.
		SimpliDatabaseHelper dataStore = new SimpliDatabaseHelper(this);
		dataStore.ensureTable(DataRequestType.NEWSFEED, 5);
		dataStore.ensureTable(DataRequestType.MAINTABLE, 5);

		// Only the first main_table row is used, as everywhere else.
		ProcessRecord mainEntry = null;
		// loadAll may return null, which counts as no row, just as an empty list does.
		ArrayList records = dataStore.loadAll(DataRequestType.MAINTABLE, 5);
		if (records != null && !records.isEmpty())
		{
			mainEntry = (ProcessRecord) records.get(0);
		}
		// With no row or a null title the campaign stays empty and is still sent, as "cmp=".
		String campaign = "";
		if (mainEntry != null && mainEntry.getTitle() != null)
		{
			campaign = mainEntry.getTitle();
		}

		// The version name is cut at the first "_", so "1.0_release" is sent as "1.0".
		String version = "";
		try
		{
			// If the own package is not found, the version stays empty and the request still goes
			// out.
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			Scanner scanner = DeviceUtils.delimitedScanner(packageInfo.versionName, "_");
			if (scanner.hasNext())
			{
				version = scanner.next();
			}
			scanner.close();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		try
		{
			StringWriter request = new StringWriter();
			// URLEncoder keeps letters, digits and "_", so a locale such as de_DE goes out
			// unchanged, while a campaign "Summer Sale" is sent as Summer+Sale.
			request.write("language=" + URLEncoder.encode(Locale.getDefault().toString(), "UTF-8"));
			request.write("&cmp=" + URLEncoder.encode(campaign, "UTF-8"));
			// postToStream adds the version as the AppVersion query parameter.
			InputStream inputStream = DeviceUtils.postToStream(null, this.getResources().getString(R.string.newsfeed_url), FEED_TIMEOUT, request, version);
			// A null stream means no answer: nothing is stored, lastSeen is left alone, and the
			// service still stops below.
			if (inputStream != null)
			{
				// Closing the scanner closes the stream.
				Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
				// The "\A" delimiter makes the whole stream one token. An empty stream gives "",
				// and the JSONArray constructor rejects that with a JSONException, which lands in
				// the catch below.
				String response = scanner.hasNext() ? scanner.next() : "";
				scanner.close();

				// The answer must be a JSON array at top level; an object or bad text throws, and
				// nothing is stored.
				JSONArray campaigns = new JSONArray(response);
				HashSet<String> knownNids = new HashSet<String>();
				// Known nids come from every stored row, whatever its status.
				ArrayList stored = dataStore.loadAll(DataRequestType.NEWSFEED, 5);
				if (stored != null)
				{
					for (Object object : stored)
					{
						if (object != null)
						{
							knownNids.add(((NewsItem) object).getNid());
						}
					}
					stored.clear();
				}
				for (int i = 0; i < campaigns.length(); i++)
				{
					JSONObject campaignObject = campaigns.getJSONObject(i);
					// optString gives "" for a missing key, so an entry without a nid is skipped.
					String nid = campaignObject.optString("nid");
					// The set also skips a nid repeated within the same answer.
					if (!nid.isEmpty() && knownNids.add(nid))
					{
						NewsItem item = new NewsItem();
						item.setNid(nid);
						item.setTitle(campaignObject.optString("title"));
						// optInt gives 0 for a missing or non-numeric value.
						item.setNidValue(campaignObject.optInt("nidValue"));
						item.setText(campaignObject.optString("text"));
						item.setButtonText(campaignObject.optString("buttonText"));
						// A missing colour is 1, which keeps the button's own colour.
						item.setColorFg(campaignObject.optInt("colorFg", 1));
						item.setColorBg(campaignObject.optInt("colorBg", 1));
						item.setUrl(campaignObject.optString("url"));
						item.setImageUrl(campaignObject.optString("imageUrl"));
						// The end date is stored as the server's text, without parsing.
						item.setEndDate(campaignObject.optString("endDate"));
						// A failed image load leaves the bytes null; the popup then has no image.
						if (!item.getImageUrl().isEmpty())
						{
							// Each image load blocks, one per new campaign with an image URL.
							item.setImageBytes(BitmapLoader.loadPngBytes(item.getImageUrl()));
						}
						item.setTimestamp(System.currentTimeMillis());
						item.setStatus(NewsStatus.DOWNLOADED);
						// Each campaign is saved as soon as it is built. If a later entry throws,
						// the campaigns saved before it stay, and the unsaved ones are fetched
						// again on the next check, because their nids are not stored.
						dataStore.saveObject(item, DataRequestType.NEWSFEED, 5);
					}
				}

				// Stamped only when the server answered with a readable feed.
				if (mainEntry != null)
				{
					// Set after the loop, so a failure while parsing or saving leaves the
					// last-seen time unchanged.
					mainEntry.setLastSeen(System.currentTimeMillis());
					dataStore.updateObject(mainEntry, DataRequestType.MAINTABLE, 3);
				}
			}
		}
		catch (Exception ex)
		{
			// Encoding, network, JSON and database failures all end here; the check still ends
			// with stopSelf.
			ex.printStackTrace();
		}

		// Ends the started state the alarm gave; a bound activity keeps the service alive.
		this.stopSelf();
	}

	/**
	 * Called by a CLEANCACHE MaintenanceTask after its wait. Nothing schedules such a task and
	 * nothing in the app names a target to tap, so this does nothing.
	 */
	public void simulateTap()
	{
	}
}
