/*
 * Validates the KVFP path, then asks MediaPresenter for the file's media info; onMediaInfoLoaded
 * keeps it and shows the padded size. Each preview run in executeScript, and the final export,
 * read the checked radio button through getPaddedSize and fill that size into a script.
 * startAspectRatio checks the media info, surface size, feature access and score. It then runs
 * padVideo on a background thread, which writes a temp file, copies it to the output folder,
 * records it and deducts the score.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.PreviewBaseActivity;
import unnamed.ErrorFormatter;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MediaHelper;
import unnamed.MediaPresenter;
import unnamed.RecordItem;
import unnamed.RecordManager;
import unnamed.ResIds;
import unnamed.ReverseCallback;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.ToolMenuItems;
import unnamed.ViewUtils;

/**
 * Screen for changing the display aspect ratio of a video. The frame is padded (centred, black
 * bars) to the chosen ratio, so nothing of the picture is lost. The file path comes from the
 * "KVFP" intent extra.
 */
public class CAspectRatioActivity extends PreviewBaseActivity implements ReverseCallback
{
	public static final Logger logger = Logger.getLogger(CAspectRatioActivity.class);

	public View startButton = null;
	public RadioGroup ratioGroup = null;
	public ViewGroup bannerContainer = null;
	/**
	 * Shows the padded output size for the checked ratio.
	 */
	public TextView sizeTextView = null;

	public String filePath = null;

	/**
	 * Size of the preview surface, not of the video; both values must be above 0 before a preview
	 * or export runs.
	 */
	public int videoWidth = 0;
	public int videoHeight = 0;

	public RecordManager processor = null;
	public FileInfo mediaInfo = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Keeps the display on during preview and export.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(LayoutRes.activity_aspect_ratio);
		super.onActivityCreated(savedInstanceState);

		initToolbar();
		setTitle(StringRes.aspectRatio);

		ratioGroup = (RadioGroup) getView(ResIds.RATIO_GROUP);
		bannerContainer = (ViewGroup) getView(ResIds.BANNER_CONTAINER);
		sizeTextView = (TextView) getView(ResIds.hintText);

		startButton = getView(ResIds.START_BUTTON);

		filePath = getIntent().getStringExtra("KVFP");
		if (StringUtils.isEmpty(filePath) || !(new File(filePath).exists()))
		{
			toastError(StringRes.MSG_OPEN_FAILED);
			finish();
			return;
		}

		startButton.setOnClickListener(view -> runOnVersionSafeUiThread(this::startAspectRatio));
		initRatioOptions();
		// Set after the buttons exist, so building them does not restart the preview.
		ratioGroup.setOnCheckedChangeListener((group, checkedId) ->
		{
			updateSizeText();
			restartPlayer();
		});

		processor = new MediaPresenter(getApp(), this);
		// Loads asynchronously; the result comes back through onMediaInfoLoaded.
		processor.loadMediaInfo(filePath);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The banner is shown two seconds after each resume.
		bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
	}

	@Override
	public void onSurfaceViewSizeChanged(int w, int h)
	{
		super.onSurfaceViewSizeChanged(w, h);
		videoHeight = h;
		videoWidth = w;
	}

	@Override
	public void onListLoaded(List list)
	{

	}

	@Override
	public void onMediaInfoLoaded(FileInfo mediaInfo)
	{
		// A file is accepted only when it has a positive duration and a first video stream of
		// positive width and height; otherwise the screen closes.
		if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getVideoStreams().size() <= 0
				|| mediaInfo.getVideoStreams().get(0).getWidth() <= 0 || mediaInfo.getVideoStreams().get(0).getHeight() <= 0)
		{
			toastError(StringRes.MSG_INVALID_FILE);
			finish();
			return;
		}

		this.mediaInfo = mediaInfo;
		// The size text depends on mediaInfo, so it can only be filled in from this point on.
		runOnSafeUiThread(this::updateSizeText);
	}

	@Override
	public void onListUpdated(List list)
	{

	}

	@Override
	public void executeScript()
	{
		// isFinished keeps a preview from starting while the screen is closing.
		if (mediaInfo != null && videoWidth > 0 && videoHeight > 0 && !isFinished)
		{
			int[] size = getPaddedSize();
			String script = StringUtils.format(AppFileUtils.readScript("aspect_ratio_script_1"), filePath, size[0], size[1]);
			MediaHelper.playMedia(ErrorFormatter.format(script), this);
		}
	}

	@Override
	public ViewGroup getPlayerViewGroup()
	{
		return (ViewGroup) getView(ResIds.PLAYER_CONTAINER);
	}

	/**
	 * The checked ratio (width / height), or 0 when none is checked.
	 */
	public final double getCheckedRatio()
	{
		RadioButton button = (RadioButton) ViewUtils.findChildById(ratioGroup, ratioGroup.getCheckedRadioButtonId());
		// The tag holds the Double set in initRatioOptions, unboxed here. When no button is found
		// the result is 0.
		return button == null ? 0 : (double) button.getTag();
	}

	/**
	 * Frame size after padding to the checked ratio: the stream keeps its size and only the
	 * shorter side grows, to the nearest pixel (the ratios are rounded to four places), then up to
	 * an even number. A 640x360 stream at 4:3 gives 640x480, a 160x120 one at 9:16 gives 160x284.
	 */
	public final int[] getPaddedSize()
	{
		FileInfo.VideoStream videoStream = mediaInfo.getVideoStreams().get(0);
		int width = videoStream.getWidth();
		int height = videoStream.getHeight();
		double ratio = getCheckedRatio();
		// With ratio 0 the stream size is kept and only rounded up to even.
		if (ratio > 0)
		{
			// A stream narrower than the ratio grows in width and a wider one grows in height, so
			// neither side ever shrinks.
			if (width * 1.0 / height < ratio)
			{
				width = (int) Math.round(height * ratio);
			}
			else
			{
				height = (int) Math.round(width / ratio);
			}
		}
		// Adding width % 2 lifts an odd side by one: 853 becomes 854, while 480 stays 480.
		return new int[]{width + width % 2, height + height % 2};
	}

	private void updateSizeText()
	{
		if (mediaInfo == null)
		{
			return;
		}
		int[] size = getPaddedSize();
		sizeTextView.setText(getString(StringRes.new_size_format, size[0], size[1]));
	}

	private void initRatioOptions()
	{
		// Clears any existing buttons before building them again.
		ratioGroup.removeAllViews();
		String[] titles = getResources().getStringArray(ToolMenuItems.RATIO_LABELS);
		String[] ratios = getResources().getStringArray(ToolMenuItems.RATIO_VALUES);

		for (int i = 0; i < titles.length; i++)
		{
			// Labels and values are parallel arrays, so the value at i is the ratio for label i.
			double ratio = Double.parseDouble(ratios[i]);
			// The free ratio of the crop screen names no aspect, so it is not offered here.
			if (ratio <= 0)
			{
				continue;
			}
			RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(LayoutRes.RATIO_ITEM, ratioGroup, false);
			radioButton.setText(titles[i]);
			radioButton.setTag(ratio);
			radioButton.setId(View.generateViewId());
			ratioGroup.addView(radioButton);
			// Only the first offered ratio is checked; later buttons leave the selection alone.
			if (ratioGroup.getCheckedRadioButtonId() == View.NO_ID)
			{
				ratioGroup.check(radioButton.getId());
			}
		}
	}

	private void startAspectRatio()
	{
		if (mediaInfo == null || videoWidth <= 0 || videoHeight <= 0)
		{
			toastError(StringRes.MSG_INVALID_FILE);
			return;
		}

		// Feature access is checked first, then the score. A user who is not logged in is asked to
		// log in instead of seeing the score prompt.
		if (!hasFeatureAuth("aspect_ratio_vip"))
		{
			alertNeedVip();
			return;
		}

		if (scoreNotEnough("aspect_ratio_score"))
		{
			if (app.isNotLoggedIn())
			{
				alertNeedLogin();
			}
			else
			{
				alertNeedScore("aspect_ratio_score");
			}
			return;
		}

		// The size is read here, on the UI thread, from the checked button.
		final int[] size = getPaddedSize();
		// The preview stops before the export starts, and stopPlayer runs again after the export,
		// before the progress dialog closes.
		showProgressDialog();
		stopPlayer();
		AsyncExecutor.execute(() -> {
			padVideo(size[0], size[1]);
			stopPlayer();
			hideProgressDialog();
		});
	}

	private void padVideo(int width, int height)
	{
		// Output names get a suffix built from the localized title; for example, a title of
		// "Aspect Ratio" gives "_aspect_ratio".
		String suffix = getString(StringRes.aspectRatio).replace(" ", "_").toLowerCase().trim();
		File outputFile = null;
		File inputFile = new File(filePath);
		File tempFile = AppFileUtils.createTempFile(getApp(), inputFile, "_" + suffix, null);
		double duration = mediaInfo.getDuration();
		String script = StringUtils.format(AppFileUtils.readScript("aspect_ratio_script_2"), filePath, width, height, tempFile.getAbsolutePath());
		// The duration is passed as the basis for progress; result tells whether the script
		// succeeded.
		boolean result = processWithProgress(script, duration, StringRes.MSG_PROGRESS, false);

		if (result)
		{
			outputFile = AppFileUtils.createOutputFile(getApp(), inputFile.getName(), "_" + suffix, null);
			// The export is written to a temp file and copied to the output only on success. A
			// failed copy deletes the partial output.
			result = FileTypes.copyFile(tempFile, outputFile);
			if (!result && outputFile.exists())
			{
				outputFile.delete();
			}
		}

		if (result)
		{
			RecordItem item = new RecordItem();
			item.setType(6);
			item.setFile(outputFile);
			item.setCreateTime(System.currentTimeMillis());
			processor.addRecord(item);
			// The score is deducted only after the file has been saved and recorded.
			asyncDeductFeatureScore("aspect_ratio_score", getString(StringRes.aspectRatio));
			toastSnackAction(getContentRootView(), StringRes.MSG_SUCCESS, StringRes.ACTION_VIEW_RECORDS, view ->
			{
				// The snack action opens the records list only for VIP users or when
				// recordAfterDone allows it, and closes this screen either way.
				if (isVip() || recordAfterDone())
				{
					startActivity(new Intent(CAspectRatioActivity.this, CRecordActivity.class));
				}
				finish();
			});
		}
		else
		{
			// On failure, confirming the alert restarts the preview that was stopped for the
			// export.
			alert(StringRes.TITLE_ERROR, StringRes.MSG_FAILED, StringRes.BTN_CONFIRM, (dialog, which) -> restartPlayer());
		}

		// The temp file is removed on both the success and the failure path.
		if (tempFile.exists())
		{
			tempFile.delete();
		}
	}
}
