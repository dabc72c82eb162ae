/*
 * Shows stored laser and ruler measurements from the database as one of three line charts (angles,
 * lengths, areas) and saves the visible chart as a JPEG. onCreate loads every entry once and
 * prepares three LineData objects before createChart displays one, chosen by the static chartType.
 * Later switches, made through a single-choice dialog, only swap which prepared data the chart
 * holds. Ruler values are converted to the unit set in preferences. Saving uses a storage-access
 * tree URI when preferences select it and a persisted write grant exists, and otherwise writes a
 * file on external storage, after the write-storage permission check.
 */
package com.dalsatec.charts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdSize;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.libs.permissions.PermissionsUtils;
import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.smartlaserpro.ActivityMain;
import com.dalsatec.smartlaserpro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the chart's selection listener, so onValueSelected can build its toast from
 * chartType and the current unit strings.
 */
public class ActivityChartLine extends AppCompatActivity implements OnChartValueSelectedListener {

	private DatabaseManager mDatabaseManager;
	private AdManager mAdManager;
	private Toolbar toolbar;
	private ListDialogFragment dialogFragment;

	/**
	 * Stays "cm" unless the unit-system preference is "imperial", then becomes "inch";
	 * getConvertedValue compares against exactly these two strings.
	 */
	private String unitChartRuler = "cm";
	private String unitChartAngle = "°";
	/**
	 * Static, so the chosen chart type outlives this activity instance and the static dialog
	 * fragment can read it for its preselected item: 0 is angle, 1 length, 2 area.
	 */
	private static int chartType = 0;

	private LineChart mChart;
	private LineData dataAngle;
	private ArrayList<Entry> entriesAngle;
	private ArrayList<Entry> entriesAzimuth;
	private ArrayList<Entry> entriesPitch;
	private ArrayList<Entry> entriesRoll;
	private LineDataSet dataSetAngle;
	private LineDataSet dataSetAzimuth;
	private LineDataSet dataSetPitch;
	private LineDataSet dataSetRoll;
	private List<MeasurementLaser> listAngle;

	private LineData dataLength;
	private List<Entry> entriesLength;
	private LineDataSet datasetLength;
	private List<MeasurementRuler> listLength;

	private LineData dataArea;
	private List<Entry> entriesAreaLength;
	private List<Entry> entriesAreaWidth;
	private List<Entry> entriesArea;
	private LineDataSet datasetAreaLength;
	private LineDataSet datasetAreaWidth;
	private LineDataSet datasetArea;
	private List<MeasurementRuler> listArea;

	/**
	 * Only the value 1 can select the tree-URI save path, and only when the stored URI is a
	 * content URI; anything else writes a plain file.
	 */
	private int fileSaveOption = 0;
	private String fileSaveUriString = "";
	private String dateFormat = "yyyy_MM_dd_HH_mm_ss";
	private RelativeLayout layoutContainer;
	private CoordinatorLayout coordinatorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opened here and closed again in onStop.
		mDatabaseManager = DatabaseManager.getDatabaseManager(this);
		mDatabaseManager.openDatabase();

		// Tablets are locked to landscape before the layout is inflated.
		if (DisplayUtils.isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.activity_chart_line);

		dialogFragment = new ListDialogFragment();

		toolbar = (Toolbar) findViewById(R.id.toolbarChartLine);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getString(getResources().getString(R.string.key_unit_system), "metric").equals("imperial")) {
			unitChartRuler = "inch";
		}

		// The datasets must exist before createChart, because switchChart hands one of these
		// prepared LineData objects to the chart.
		getEntriesFromDatabase();
		createChart();
		layoutContainer = (RelativeLayout) findViewById(R.id.rlChartLine);

		// A status of 2 skips ads entirely and leaves mAdManager null. Otherwise the banner sits
		// at the container's bottom, and the coordinator gets bottom padding equal to the
		// smart-banner height so the chart is not hidden under it.
		if (ActivityMain.VERSION_PREMIUM_STATUS != 2) {
			coordinatorLayout = (CoordinatorLayout) findViewById(R.id.clChartLine);
			mAdManager = new AdManagerAdmob(this);
			if (mAdManager != null) {
				mAdManager.setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_BOTTOM);
				mAdManager.addBanner();
				mAdManager.showBanner();

				int adSize = AdSize.SMART_BANNER.getHeightInPixels(this);
				coordinatorLayout.setPadding(coordinatorLayout.getPaddingLeft(), coordinatorLayout.getPaddingTop(),
						coordinatorLayout.getPaddingRight(), adSize);
			}
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dateFormat = sharedPrefs.getString(getString(R.string.key_save_date_format), "yyyy_MM_dd_HH_mm_ss");
		fileSaveUriString = sharedPrefs.getString(getString(R.string.key_file_save_uri), fileSaveUriString);

		// The option is stored as a string; a value that does not parse falls back to 0, the file
		// path.
		String fileSaveOptionString = sharedPrefs.getString(getString(R.string.key_file_path_save_option), "0");
		try {
			fileSaveOption = Integer.parseInt(fileSaveOptionString);
		} catch (NumberFormatException e) {
			fileSaveOption = 0;
		}
	}

	/**
	 * Rebuilds all three charts' data from the database. X values are 1-based positions in the
	 * order the database returns rows, not times: the third stored measurement gets x = 3. The
	 * counter restarts for each measurement kind.
	 */
	private void getEntriesFromDatabase() {
		entriesAngle = new ArrayList<Entry>();
		entriesAzimuth = new ArrayList<Entry>();
		entriesPitch = new ArrayList<Entry>();
		entriesRoll = new ArrayList<Entry>();
		entriesLength = new ArrayList<Entry>();
		entriesAreaLength = new ArrayList<Entry>();
		entriesAreaWidth = new ArrayList<Entry>();
		entriesArea = new ArrayList<Entry>();
		int time = 0;

		listAngle = mDatabaseManager.getAllLaserAngle();
		for (MeasurementLaser mMeasurement : listAngle) {
			time++;
			entriesAngle.add(new Entry(time, mMeasurement.getAngle()));
			entriesAzimuth.add(new Entry(time, mMeasurement.getAzimuth()));
			entriesPitch.add(new Entry(time, mMeasurement.getPitch()));
			entriesRoll.add(new Entry(time, mMeasurement.getRoll()));
		}

		dataSetAngle = new LineDataSet(entriesAngle, getString(R.string.measurement_angle));
		dataSetAngle.setLineWidth(1.75f);
		dataSetAngle.setCircleRadius(5f);
		dataSetAngle.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		dataSetAngle.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

		dataSetAzimuth = new LineDataSet(entriesAzimuth, getString(R.string.measurement_azimuth));
		dataSetAzimuth.setLineWidth(1.75f);
		dataSetAzimuth.setCircleRadius(5f);
		dataSetAzimuth.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
		dataSetAzimuth.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);

		dataSetPitch = new LineDataSet(entriesPitch, getString(R.string.measurement_pitch));
		dataSetPitch.setLineWidth(1.75f);
		dataSetPitch.setCircleRadius(5f);
		dataSetPitch.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
		dataSetPitch.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);

		dataSetRoll = new LineDataSet(entriesRoll, getString(R.string.measurement_roll));
		dataSetRoll.setLineWidth(1.75f);
		dataSetRoll.setCircleRadius(5f);
		dataSetRoll.setColor(ColorTemplate.VORDIPLOM_COLORS[3]);
		dataSetRoll.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[3]);

		// Datasets are added only when at least one measurement exists, so with no rows the chart
		// gets a LineData holding no datasets. The angle series is added last and therefore has
		// data-set index 3.
		dataAngle = new LineData();
		if (entriesAngle.size() > 0) {
			dataAngle.addDataSet(dataSetAzimuth);
			dataAngle.addDataSet(dataSetPitch);
			dataAngle.addDataSet(dataSetRoll);
			dataAngle.addDataSet(dataSetAngle);
		}

		time = 0;
		listLength = mDatabaseManager.getAllRulerLength();
		for (MeasurementRuler mMeasurement : listLength) {
			time++;
			// Each length is converted into unitChartRuler so mixed-unit records share one axis.
			entriesLength.add(new Entry(time, getConvertedValue(mMeasurement, mMeasurement.getLength())));
		}

		datasetLength = new LineDataSet(entriesLength, getString(R.string.measurement_length));
		datasetLength.setCircleRadius(3f);
		datasetLength.setDrawCircleHole(false);

		dataLength = new LineData();
		if (entriesLength.size() > 0) {
			dataLength.addDataSet(datasetLength);
		}

		time = 0;
		listArea = mDatabaseManager.getAllRulerArea();
		for (MeasurementRuler mMeasurement : listArea) {
			time++;
			entriesAreaLength.add(new Entry(time, getConvertedValue(mMeasurement, mMeasurement.getLength())));
			entriesAreaWidth.add(new Entry(time, getConvertedValue(mMeasurement, mMeasurement.getWidth())));
			entriesArea.add(new Entry(time, getConvertedValue(mMeasurement, getConvertedValue(mMeasurement, mMeasurement.getArea()))));
		}

		datasetAreaLength = new LineDataSet(entriesAreaLength, getString(R.string.measurement_length));
		datasetAreaLength.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		datasetAreaLength.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		datasetAreaLength.setCircleRadius(3f);
		datasetAreaLength.setDrawCircleHole(false);

		datasetAreaWidth = new LineDataSet(entriesAreaWidth, getString(R.string.measurement_width));
		datasetAreaWidth.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
		datasetAreaWidth.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);
		datasetAreaWidth.setCircleRadius(3f);
		datasetAreaWidth.setDrawCircleHole(false);

		datasetArea = new LineDataSet(entriesArea, getString(R.string.measurement_area));
		datasetArea.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
		datasetArea.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);
		datasetArea.setCircleRadius(3f);
		datasetArea.setDrawCircleHole(false);

		// The order length, width, area gives the area series index 2, which onValueSelected
		// checks to append the squared sign.
		dataArea = new LineData();
		if (entriesAreaLength.size() > 0) {
			dataArea.addDataSet(datasetAreaLength);
			dataArea.addDataSet(datasetAreaWidth);
			dataArea.addDataSet(datasetArea);
		}
	}

	/**
	 * Converts only between cm and inch at 2.54 per inch: a 10 inch record on a cm chart gives
	 * 25.4, and 5.08 cm on an inch chart gives 2.0. Matching units, or any other unit string,
	 * return the value unchanged.
	 */
	private float getConvertedValue(MeasurementRuler measurement, float value) {
		if (unitChartRuler.equals("cm") && measurement.getUnit().equals("inch")) {
			value = value * 2.54f;
		} else if (unitChartRuler.equals("inch") && measurement.getUnit().equals("cm")) {
			value = value / 2.54f;
		}
		return value;
	}

	private void createChart() {
		mChart = (LineChart) findViewById(R.id.chart_view);
		mChart.clear();

		// The description always shows the ruler unit, whichever chart type is active.
		mChart.getDescription().setText(getString(R.string.measurement_measurement) + " #" + unitChartRuler);
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(true);
		// Animates the Y axis over 2500 milliseconds when the chart is first built.
		mChart.animateY(2500);

		switchChart(chartType);
	}

	/**
	 * Switch between 3 predefined chart types
	 * 
	 * @param type
	 *            selected chart type
	 */
	private void switchChart(int type) {
		// Stored first, so the dialog preselects the current type the next time it opens. A value
		// outside 0 to 2 is still stored but leaves the chart data and title unchanged.
		chartType = type;

		switch (chartType) {
		case 0:
			// Clearing before setData drops the previous type's data and highlights.
			mChart.clear();
			mChart.setData(dataAngle);
			setTitle(getString(R.string.measurement_angle) + "(" + unitChartAngle + ")");
			break;

		case 1:
			mChart.clear();
			mChart.setData(dataLength);
			setTitle(getString(R.string.measurement_length) + "(" + unitChartRuler + ")");
			break;

		case 2:
			setTitle(getString(R.string.measurement_area) + "(" + unitChartRuler + ")");
			mChart.clear();
			mChart.setData(dataArea);
			break;

		default:
			break;
		}
	}

	/**
	 * Static nested fragment, so it holds no reference to the activity. It reaches the activity
	 * through getActivity() and a cast, which requires that it is shown from ActivityChartLine.
	 */
	public static class ListDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			final CharSequence[] items = { getString(R.string.measurement_angle), getString(R.string.measurement_length),
					getString(R.string.measurement_area) };
			// chartType is the initially checked row; row positions match the type numbers used by
			// switchChart.
			builder.setTitle(R.string.measurement_measurement).setSingleChoiceItems(items, chartType,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Selecting a row switches the chart immediately; this listener does
							// not dismiss the dialog.
							chartType = item;
							((ActivityChartLine) getActivity()).switchChart(chartType);
						}
					});

			return builder.create();
		}
	}

	/**
	 * Method to save chart as image file
	 */
	private void saveChartImage() {
		// The document-tree path is chosen only on Lollipop or later, with save option 1 and a
		// content URI; every other case writes through java.io.File.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileSaveOption == 1 && FileUtils.isContentUri(fileSaveUriString)) {
			saveChartImageNew();
		} else {
			saveChartImageOld();
		}
	}

	private void saveChartImageOld() {
		boolean isImageSaveSuccess = false;

		if (mChart != null) {
			// The file name is the charts label plus a timestamp in the user's preferred date
			// pattern, so two saves within the pattern's smallest unit produce the same name.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String timeStamp = sdf.format(new Date());
			String chartName = getString(R.string.nav_charts) + "_" + timeStamp + ".jpg";

			// Missing directories are created; the result of mkdirs is not checked, so a directory
			// that cannot be created shows up as a failed save.
			File exportDir = new File(Environment.getExternalStorageDirectory(), "Example Studio/Laser Level" + File.separator
					+ getString(R.string.nav_charts));
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}

			File fileChart = new File(exportDir, chartName);

			Bitmap bitmap = mChart.getChartBitmap();

			try {
				FileOutputStream fos = new FileOutputStream(fileChart);
				// Success depends only on compress returning true at JPEG quality 100. An
				// IOException leaves the flag false, which leads to the failure toast.
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				if (fos != null) {
					fos.close();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (isImageSaveSuccess) {
				// The media-scanner broadcast makes the new image visible to gallery apps.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileChart)));
				Toast.makeText(this, getString(R.string.export_image_save_success) + " " + fileChart.getAbsolutePath(),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Falls back to the file path whenever the tree directory is unavailable, for example when no
	 * persisted write grant matches the saved URI.
	 */
	private void saveChartImageNew() {
		DocumentFile pickedDir = getSaveDirNew();

		if (pickedDir != null && pickedDir.exists() && pickedDir.canWrite()) {
			Bitmap bitmap = mChart.getChartBitmap();

			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String timeStamp = sdf.format(new Date());
			String chartName = getString(R.string.nav_charts) + "_" + timeStamp + ".jpg";

			// createFile may return null; that case is reported as a failed save, like a failed
			// export.
			DocumentFile documentFile = pickedDir.createFile("image/jpeg", chartName);

			if (documentFile != null && exportImage(bitmap, documentFile)) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, documentFile.getUri()));
				// The path shown is the saved tree URI's path plus the document name, not a
				// file-system path.
				Toast.makeText(this, getString(R.string.export_image_save_success) + " " + Uri.parse(fileSaveUriString).getPath() + File.separator + documentFile.getName(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
			}
			// The bitmap is recycled after the attempt, whether it succeeded or failed.
			if (bitmap != null) {
				bitmap.recycle();
			}
		} else {
			saveChartImageOld();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private DocumentFile getSaveDirNew() {
		DocumentFile saveDir = null;
		String uri = fileSaveUriString;

		//Check that permission is valid
		boolean isUriPermittedToWrite = false;
		List<UriPermission> perms = getContentResolver().getPersistedUriPermissions();
		for (UriPermission p : perms) {
			if (p.getUri().toString().equals(uri) && p.isWritePermission()) {
				isUriPermittedToWrite = true;
				break;
			}
		}

		if (isUriPermittedToWrite) {
			saveDir = DocumentFile.fromTreeUri(this, Uri.parse(uri));
		}

		return saveDir;
	}

	/**
	 * True only when the stream opened and compress succeeded. The stream is closed in finally
	 * even after a compress failure, and a FileNotFoundException yields false.
	 */
	private boolean exportImage(Bitmap bitmap, DocumentFile documentFile) {
		boolean isImageSaveSuccess = false;
		OutputStream outputStream = null;

		try {
			outputStream = getContentResolver().openOutputStream(documentFile.getUri());
			isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isImageSaveSuccess;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_option_list:
			dialogFragment.show(getSupportFragmentManager(), "list");
			break;

		case R.id.menu_option_save:
			// Saving runs only with the permission already granted; otherwise the request goes out
			// and onRequestPermissionsResult retries the save once the user grants it.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				saveChartImage();
			}
			else {
				PermissionsUtils.requestWriteExternalPermission(this);
			}

			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_charts, menu);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only results of the write request retry the save. A denial or an empty result array does
		// nothing.
		if (requestCode == PermissionsUtils.REQUEST_CODE_WRITE_EXTERNAL) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				saveChartImage();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("ActivityChartLine onStart()");
		mChart.setOnChartValueSelectedListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the database that onCreate opened.
		mDatabaseManager.closeDatabase();

		mChart.setOnChartValueSelectedListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAdManager is null when ads were skipped for premium status 2.
		if (mAdManager != null) {
			mAdManager.destroy();
		}
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		Toast.makeText(
				this,
				getString(R.string.measurement_measurement) + " #" + (int) e.getX() + ", Y: "
						+ Math.round(e.getY() * 100) / 100f + (chartType == 0 ? unitChartAngle : unitChartRuler)
						+ (chartType == 2 && h.getDataSetIndex() == 2 ? "²" : ""), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNothingSelected() {

	}
}
