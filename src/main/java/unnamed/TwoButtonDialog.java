/*
 * Bottom-anchored, full-width dialog with a title and left and right buttons whose actions
 * subclasses supply. Every setContentView variant runs initWindow after setting the content.
 * initWindow sets the window animation, gravity and width, then looks up the title and both
 * buttons and wires the buttons to this listener. setTitle writes into titleView, so content must
 * be set first. A click on either button calls its handler and then dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public abstract class TwoButtonDialog extends BaseDialog implements View.OnClickListener {

    public TextView titleView = null;
    public Button leftButton = null;
    public Button rightButton = null;

    public TwoButtonDialog(Context context) {
        super(context, Styles.bottom_dialog);
    }

    public final void initWindow() {
        Window window = getWindow();
        window.setWindowAnimations(Styles.bottom_dialog_anim);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        titleView = (TextView) findView(ViewIds.tv_title);
        leftButton = (Button) findView(ViewIds.btn_left);
        rightButton = (Button) findView(ViewIds.btn_right);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initWindow must follow super so that findView sees the new layout.
        initWindow();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initWindow();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initWindow();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The handler runs before dismiss, while the dialog is still showing; a click on any other
        // view with this listener does nothing.
        if (v == leftButton) {
            onLeftClick();
            dismiss();
        } else if (v == rightButton) {
            onRightClick();
            dismiss();
        }
    }

    public abstract void onLeftClick();
    public abstract void onRightClick();

}
