/*
 * Lets the user frame a crop rectangle over a live video preview and then exports the cropped
 * video. Media info comes back from the presenter through onMediaInfoLoaded, and the preview
 * surface size comes through onSurfaceViewSizeChanged. Once both are known, computeCropRect fits
 * the video frame inside the surface and moves the CropLayout over it, so the crop item's
 * percentages map onto the visible picture. Ratio buttons set the crop item's aspect ratio, and
 * every crop change refreshes the pixel readout and restarts the preview. Start runs the checks,
 * then cropVideo on a background thread, which turns the percentages into source pixels, processes
 * into a temp file, copies it to the output and stores a record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.crop.CropLayout;
import com.garrolix.libs.android.common.widgets.crop.CropItem;
import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.List;

import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.Analytics;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.AppBaseActivity;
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
import unnamed.PreviewBaseActivity;
import unnamed.ErrorFormatter;
import unnamed.ViewUtils;

public class CCropViewActivity extends PreviewBaseActivity implements ReverseCallback, CropLayout.OnCropLayoutChangeListener
{
	public static final Logger logger = Logger.getLogger(CCropViewActivity.class);

	public View startButton = null;
	public CropLayout cropLayout = null;
	public RadioGroup ratioGroup = null;
	public ViewGroup bannerContainer = null;
	public CropItem cropper = null;
	public TextView cropTextView = null;

	public String filePath = null;

	/**
	 * Preview surface size in view pixels, set by onSurfaceViewSizeChanged. Both stay 0 until the
	 * surface reports, and most methods here return early while either is 0.
	 */
	public int videoWidth = 0;
	public int videoHeight = 0;

	/**
	 * Surface-pixel rectangle that the fitted video frame occupies. applyFrameLayout sizes and
	 * places cropLayout to match it.
	 */
	public RectF cropRect = new RectF(0, 0, 0, 0);

	public RecordManager processor = null;
	public FileInfo mediaInfo = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(LayoutRes.CROP_VIEW);
		super.onActivityCreated(savedInstanceState);

		initToolbar();
		setTitle(StringRes.TITLE_CROP);

		ratioGroup = (RadioGroup) getView(ResIds.RATIO_GROUP);
		cropLayout = (CropLayout) getView(ResIds.CROP_LAYOUT);
		bannerContainer = (ViewGroup) getView(ResIds.BANNER_CONTAINER);
		cropTextView = (TextView) getView(ResIds.CROP_TEXT);

		startButton = getView(ResIds.START_BUTTON);

		// Input path from the launching intent. An empty path, or a file that does not exist,
		// closes the screen before any listener or loading is set up.
		filePath = getIntent().getStringExtra("KVFP");
		if (StringUtils.isEmpty(filePath) || !(new File(filePath).exists()))
		{
			toastError(StringRes.MSG_OPEN_FAILED);
			finish();
			return;
		}

		cropLayout.setOnCropLayoutChangeListenr(this);
		startButton.setOnClickListener(view -> runOnVersionSafeUiThread(this::startCrop));
		// The listener exists before the buttons are built. Any call it gets now finds cropper
		// null and does nothing, so the first ratio is applied later, in onMediaInfoLoaded.
		ratioGroup.setOnCheckedChangeListener((group, checkedId) -> onRatioChecked(group, checkedId));
		initRatioOptions();

		processor = new MediaPresenter(getApp(), this);
		// The result arrives through onMediaInfoLoaded.
		processor.loadMediaInfo(filePath);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The banner is posted on its own container and shows 2000 ms after each resume.
		bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onSurfaceViewSizeChanged(int w, int h)
	{
		super.onSurfaceViewSizeChanged(w, h);
		videoHeight = h;
		videoWidth = w;
		// The surface size and the media info can arrive in either order. computeCropRect returns
		// early until both are present, which is why it is triggered from both callbacks.
		runOnSafeUiThread(this::computeCropRect);
	}

	@Override
	public void onListLoaded(List list)
	{

	}

	@Override
	public void onMediaInfoLoaded(FileInfo mediaInfo)
	{
		// Media with no info, zero duration or no streams closes the screen.
		if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getStreams().size() <= 0)
		{
			toastError(StringRes.MSG_INVALID_FILE);
			finish();
			return;
		}

		this.mediaInfo = mediaInfo;
		// Posted to cropLayout so it runs on its UI queue. It refits the frame, replaces any
		// earlier crop item with a single new one, then reapplies the checked ratio so the new
		// item gets its aspect ratio and the readout updates.
		cropLayout.post(() ->
		{
			computeCropRect();
			cropLayout.removeAllViews();
			cropper = cropLayout.addCropItem();
			onRatioChecked(ratioGroup, ratioGroup.getCheckedRadioButtonId());
		});
	}

	@Override
	public void onListUpdated(List list)
	{

	}

	@Override
	public void executeScript()
	{
		// The preview starts only when media and surface size are known and the screen is not
		// finishing. The input path is filled into the play template.
		if (mediaInfo != null && mediaInfo.getStreams().size() > 0)
		{
			if (videoWidth > 0 && videoHeight > 0)
			{
				if (!isFinished)
				{
					String s1 = AppFileUtils.readScript("play_script_1");
					String s2 = StringUtils.format(s1, filePath);
					MediaHelper.playMedia(ErrorFormatter.format(s2), this);
				}
			}
		}
	}

	@Override
	public ViewGroup getPlayerViewGroup()
	{
		return (ViewGroup) getView(ResIds.PLAYER_CONTAINER);
	}

	@Override
	public void onCropLayoutChanged(int position, CropItem cropper, RectF cropRectF, RectF ratioRectF)
	{
		updateCropText();
		restartPlayer();
	}

	/**
	 * int casts truncate the size, while setX and setY take the float edges of cropRect directly.
	 */
	public final void applyFrameLayout()
	{
		if (cropRect == null)
		{
			return;
		}

		ViewGroup.LayoutParams layoutParams = cropLayout.getLayoutParams();
		layoutParams.width = (int) cropRect.width();
		layoutParams.height = (int) cropRect.height();
		cropLayout.setX(cropRect.left);
		cropLayout.setY(cropRect.top);
		cropLayout.setLayoutParams(layoutParams);
	}

	public final void updateCropText()
	{
		// Returns silently until a crop item, valid media and a surface size all exist. This lets
		// ratio changes call it before loading finishes.
		if (cropper == null || mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getStreams().size() <= 0 || videoWidth <= 0 || videoHeight <= 0)
		{
			return;
		}

		// The crop rectangle is in percent of the frame, hence the division by 100. With a
		// 1920x1080 stream, left 25 and width 50 give cropLeft 480 and cropWidth 960. A height of
		// 33.3 gives 359.64, then 359, which is shown as 358.
		RectF rectF = cropper.getCropRectPercent();
		FileInfo.VideoStream videoStream = (FileInfo.VideoStream) mediaInfo.getStreams().get(0);
		// These locals shadow the fields: here they are the stream's pixel size, not the surface
		// size.
		int videoWidth = videoStream.getWidth();
		int videoHeight = videoStream.getHeight();

		int cropLeft = (int) (videoWidth * rectF.left / 100.0d);
		int cropTop = (int) (videoHeight * rectF.top / 100.0d);
		int cropWidth = (int) (videoWidth * rectF.width() / 100.0d);
		int cropHeight = (int) (videoHeight * rectF.height() / 100.0d);

		// Odd sizes are rounded down to an even number for display
		int cropWidth2 = cropWidth % 2 != 0 ? cropWidth - 1 : cropWidth;
		int cropHeight2 = cropHeight % 2 != 0 ? cropHeight - 1 : cropHeight;

		cropTextView.setText(getString(StringRes.MSG_CROP_INFO, cropLeft, cropTop, cropWidth2, videoWidth, cropHeight2, videoHeight));
	}

	private void computeCropRect()
	{
		if (mediaInfo == null || mediaInfo.getDuration() <= 0 || mediaInfo.getStreams().size() <= 0 || videoWidth <= 0 || videoHeight <= 0)
		{
			return;
		}

		FileInfo.VideoStream videoStream = (FileInfo.VideoStream) mediaInfo.getStreams().get(0);
		int streamWidth = videoStream.getWidth();
		int streamHeight = videoStream.getHeight();

		// The scale is the smaller of the two ratios, so the frame fits without distortion. A
		// 1080x1500 surface with a 1920x1080 stream gives r = 0.5625, a 1080x607 frame, left 0 and
		// top (1500-607)/2 = 446.
		double r1 = videoWidth * 1.0 / streamWidth;
		double r2 = videoHeight * 1.0 / streamHeight;
		double r = Math.min(r1, r2);

		int frameWidth = (int) (streamWidth * r);
		int frameHeight = (int) (streamHeight * r);
		int left = (videoWidth - frameWidth) / 2;
		int top = (videoHeight - frameHeight) / 2;

		cropRect.set(left, top, left + frameWidth, top + frameHeight);
		applyFrameLayout();
	}

	/**
	 * Runs on the background thread started by startCrop. It uses the result of processVideo
	 * directly, so it waits for processing to finish. Stream 0 is cast to VideoStream.
	 */
	private void cropVideo() {
		Analytics.getInstance().onEvent(getApp(), "point_0021");
		String script = AppFileUtils.readScript("crop_screen_script_1");
		List streams = mediaInfo.getStreams();
		FileInfo.VideoStream videoStream = (FileInfo.VideoStream) streams.get(0);

		int videoWidth = videoStream.getWidth();
		int videoHeight = videoStream.getHeight();

		RectF cropRectF = cropper.getCropRectPercent();
		int cropLeft = (int) (videoWidth * cropRectF.left / 100.0d);
		int cropTop = (int) (videoHeight * cropRectF.top / 100.0d);
		int cropWidth = (int) (videoWidth * cropRectF.width() / 100.0d);
		int cropHeight = (int) (videoHeight * cropRectF.height() / 100.0d);

		// Clamping keeps the region inside the source frame, so x+width never exceeds the stream
		// width and y+height never exceeds the stream height.
		if (cropLeft < 0) {
			cropLeft = 0;
		}

		if (cropTop < 0) {
			cropTop = 0;
		}

		if (cropLeft + cropWidth > videoWidth) {
			cropWidth = videoWidth - cropLeft;
		}

		if (cropTop + cropHeight > videoHeight) {
			cropHeight = videoHeight - cropTop;
		}

		// Odd sizes are rounded down to an even number
		int cropWidth2 = cropWidth % 2 != 0 ? cropWidth - 1 : cropWidth;
		int cropHeight2 = cropHeight % 2 != 0 ? cropHeight - 1 : cropHeight;

		// The suffix comes from the localized title, with spaces turned into underscores and
		// lowercased. It names both the temp file and the output file.
		String suffix = getString(StringRes.TITLE_CROP).replace(" ", "_").toLowerCase().trim();
		File outputFile = null;
		File inputFile = new File(filePath);
		File tempFile = AppFileUtils.createTempFile(getApp(), inputFile, "_" + suffix, null);
		double duration = mediaInfo.getDuration();
		// Fill order: input path, even width, even height, x, y, temp output path.
		script = StringUtils.format(script, filePath, cropWidth2, cropHeight2, cropLeft, cropTop, tempFile.getAbsolutePath());
		boolean result = MediaHelper.processVideo(AppBaseActivity.encryptCmd(script), new OnProcessingListener() {
			@Override
			public void onProcessBegin(String s) {

			}

			@Override
			public void onProcessEnd(String s, boolean success, String errorMsg) {

			}

			@Override
			public boolean wantToStop(String s) {
				return false;
			}

			@Override
			public void onProcessUpdated(String s, double d) {
				// d is in the same units as the media duration. For example, d = 30 with a
				// duration of 120 shows 25.00%. The value is clamped to the range 0 to 100.
				double progress = (d * 100) / duration;
				if (progress > 100) {
					progress = 100;
				}
				String progress2s = StringUtils.format("%.2f%%", progress < 0 ? 0 : progress);
				showProgressDialog(getString(StringRes.MSG_PROGRESS, progress2s));
			}
		});

		if (result) {
			// The processed temp file is copied to the final output. If the copy fails, both files
			// are removed and result becomes false.
			outputFile = AppFileUtils.createOutputFile(getApp(), inputFile.getName(), "_" + suffix, null);
			result = FileTypes.copyFile(tempFile, outputFile);
			if (!result) {
				if (tempFile.exists()) {
					tempFile.delete();
				}
				if (outputFile.exists()) {
					outputFile.delete();
				}
			}
		}

		if (result) {
			Analytics.getInstance().onEvent(getApp(), "point_0022");
			// On success, a type-5 record is stored and the feature score is deducted. The
			// dialog's first button stops the preview; the second opens the records screen.
			RecordItem item = new RecordItem();
			item.setType(5);
			item.setFile(outputFile);
			item.setCreateTime(System.currentTimeMillis());
			processor.addRecord(item);
			asyncDeductFeatureScore("crop_view_score", getString(StringRes.TITLE_CROP));
			alert(StringRes.TITLE_ERROR, StringRes.MSG_SUCCESS, StringRes.BTN_OK, (dialog, which) -> {
				if (isPlayerActive()) {
					stopPlayer();
				}
			}, StringRes.BTN_VIEW_RECORDS, (dialog, which) -> {
				// The records screen opens only for VIP users or when recordAfterDone allows it,
				// but the screen finishes either way.
				if (isVip() || recordAfterDone()) {
					startActivity(new Intent(CCropViewActivity.this, CRecordActivity.class));
				}
				finish();
			});
		}
		else {
			Analytics.getInstance().onEvent(getApp(), "point_0023");
			alert(StringRes.TITLE_ERROR, StringRes.MSG_FAILED, StringRes.BTN_CONFIRM, (dialog, which) -> restartPlayer());
		}

		// The temp file is deleted on every path, success or failure.
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	/**
	 * Builds one radio button per label. The value array is read by the same index and parsed as a
	 * double into the tag, so it must have at least as many entries as labels, and a non-numeric
	 * entry throws NumberFormatException. Each button gets a generated id, and only the first is
	 * checked.
	 */
	private void initRatioOptions()
	{
		ratioGroup.removeAllViews();
		String[] titles = getResources().getStringArray(ToolMenuItems.RATIO_LABELS);
		String[] ratios = getResources().getStringArray(ToolMenuItems.RATIO_VALUES);

		for (int i = 0; i < titles.length; i++)
		{
			RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(LayoutRes.RATIO_ITEM, ratioGroup, false);
			radioButton.setText(titles[i]);
			radioButton.setChecked(i == 0);
			radioButton.setTag(Double.parseDouble(ratios[i]));
			radioButton.setId(View.generateViewId());
			ratioGroup.addView(radioButton);
		}
	}

	private void onRatioChecked(RadioGroup group, int checkedId)
	{
		RadioButton button = (RadioButton) ViewUtils.findChildById(group, checkedId);
		if (button == null)
		{
			return;
		}

		// The tag was stored as a Double by initRatioOptions and is unboxed here.
		double ratio = (double) button.getTag();
		if (cropper != null)
		{
			cropper.setAspectRatio((float) ratio);
			updateCropText();
		}
	}

	/**
	 * Checks run in order: valid media and surface size, then feature access, then score. A user
	 * who is short on score gets the login prompt if not logged in, otherwise the score prompt.
	 * Only after these checks does the export start off the UI thread, after which the preview is
	 * stopped and the progress dialog is hidden.
	 */
	private void startCrop()
	{
		if (mediaInfo == null || mediaInfo.getDuration() <= 0
				|| mediaInfo.getStreams().size() <= 0
				|| videoWidth <= 0 || videoHeight <= 0)
		{
			toastError(StringRes.MSG_INVALID_FILE);
			return;
		}

		if (!hasFeatureAuth("crop_view_vip"))
		{
			alertNeedVip();
			return;
		}

		if (scoreNotEnough("crop_view_score"))
		{
			if (app.isNotLoggedIn())
			{
				alertNeedLogin();
			}
			else
			{
				alertNeedScore("crop_view_score");
			}
			return;
		}

		showProgressDialog();
		stopPlayer();
		AsyncExecutor.execute(() -> {
			cropVideo();
			stopPlayer();
			hideProgressDialog();
		});
	}
}
