/*
 * A dialog for picking an integer with a seek bar and minus/plus buttons; it shows the current
 * value as text. The constructor runs initViews, which connects all four buttons and the seek bar
 * to this object. Each setter that changes the bar, and each change the bar itself reports,
 * refreshes the text through updateValueText, using a ValueFormatter if one is set. Confirm passes
 * the progress to confirmListener, cancel passes null to cancelListener, and both close the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarDialog extends Dialog implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	public static final Logger logger = Logger.create(SeekBarDialog.class);

	public TextView titleView = null;
	public View cancelButton = null;
	public View minusButton = null;
	public View plusButton = null;
	public TextView valueView = null;
	public AppCompatSeekBar seekBar = null;
	public View confirmButton = null;

	public ValueListener confirmListener = null;
	public ValueListener cancelListener = null;
	public ValueFormatter valueFormatter = null;

	public SeekBarDialog(Context context) {
		super(context);
		// Must run here, because setTitle, setMax and the other setters use the views it finds.
		initViews();
	}
	
	public final void initViews() {
		View thisView = getLayoutInflater().inflate(LayoutIds.dialog_seek_bar, null);
		setContentView(thisView);

		titleView = (TextView) findViewById(ViewIds.tv_title);
		cancelButton=(View) findViewById(ViewIds.btn_cancel);
		minusButton=(View) findViewById(ViewIds.btn_minus);
		plusButton=(View) findViewById(ViewIds.btn_plus);
		valueView=(TextView) findViewById(ViewIds.tv_value);
		seekBar=(AppCompatSeekBar) findViewById(ViewIds.seek_bar);
		confirmButton=(View) findViewById(ViewIds.btn_confirm);

		cancelButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(this);

		Window dialogWindow = this.getWindow();
		if (dialogWindow != null) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕宽、高用
			// On a 1080-pixel-wide screen this gives 993, since 993.6 is cut down to a whole
			// number.
			lp.width = (int) (d.widthPixels * 0.92); // 宽度设置为屏幕的0.92
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
		}

		// Touches outside the window do not close the dialog.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Writes into the layout's own title view instead of the window title.
		titleView.setText(title);
	}

	@Override
	public void onClick(View v) {
		if ( v==cancelButton )
		{
			if ( cancelListener !=null )
			{
				cancelListener.accept(null);
			}
			this.dismiss();
		}
		else if ( v==minusButton )
		{
			int newVal = seekBar.getProgress()-1;
			// The buttons step only inside the range: minus does not go from 1 to 0, and plus does
			// not go from max-1 to max, although dragging can reach both ends.
			if ( newVal > 0)
			{
				seekBar.setProgress(newVal);
			}
			updateValueText();
		}
		else if ( v==plusButton )
		{
			int newVal = seekBar.getProgress()+1;
			if ( newVal < seekBar.getMax())
			{
				seekBar.setProgress(newVal);
			}
			updateValueText();
		}
		else if ( v==confirmButton )
		{
			if ( confirmListener !=null )
			{
				confirmListener.accept(seekBar.getProgress());
			}
			this.dismiss();
		}
	}

	public void setMax( int val )
	{
		seekBar.setMax(val);
		// Changing max may clamp the progress, so the text is refreshed afterwards.
		updateValueText();
	}

	public void setProgress( int val )
	{
		seekBar.setProgress(val);
		updateValueText();
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
		updateValueText();
	}

	public final void updateValueText()
	{
		ValueFormatter formatter = valueFormatter;
		String value;
		if ( formatter == null )
		{
			value = Integer.toString(seekBar.getProgress());
		}
		else
		{
			// The formatter gets both progress and max, which lets it show something like a
			// percentage.
			value = formatter.format(seekBar.getProgress(), seekBar.getMax());
		}
		valueView.setText(value);
	}

	public void setConfirmListener(ValueListener listener)
	{
		this.confirmListener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Called both for drags and for progress changes made in code.
		updateValueText();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	public interface ValueFormatter {
		public String format(int progress, int max);
	}
}
