package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrolix.media.listeners.OnPlayerCallback;

/**
 * Base of the editing screens with a preview player. The screen names the view group the preview
 * is drawn in (getPlayerViewGroup) and builds the preview command (executeScript, which hands it
 * to MediaHelper.playMedia with this screen as the player callback). The base reports the size of
 * that view group through onSurfaceViewSizeChanged, starts the preview once the size is known, and
 * stops it while the screen is paused.
 */
public abstract class PreviewBaseActivity extends AppBaseActivity implements OnPlayerCallback
{
    private volatile boolean playerActive = false;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private double currentTime = 0;

    public abstract void executeScript();

    @Override
    public abstract ViewGroup getPlayerViewGroup();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        ViewGroup group = getPlayerViewGroup();
        if (group != null)
        {
            group.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    onPlayerLayout(right - left, bottom - top);
                }
            });
        }
    }

    /**
     * The first positive size starts the preview; a later change is reported to the screen only.
     */
    public final void onPlayerLayout(int width, int height)
    {
        if (width <= 0 || height <= 0 || (width == surfaceWidth && height == surfaceHeight))
        {
            return;
        }
        boolean first = surfaceWidth <= 0;
        onSurfaceViewSizeChanged(width, height);
        if (first)
        {
            runOnSafeUiThread(this::restartPlayer);
        }
    }

    @Override
    public void onSurfaceViewSizeChanged(int width, int height)
    {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onCurrentTime(double currentTime, boolean isEnd)
    {
        this.currentTime = currentTime;
        if (isEnd)
        {
            playerActive = false;
        }
    }

    public double getCurrentTime()
    {
        return currentTime;
    }

    /**
     * Plays the preview again from the given second.
     */
    public void seekTo(double time)
    {
        currentTime = time;
        restartPlayer();
    }

    /**
     * Rebuilds the preview from the screen's current settings.
     */
    public void restartPlayer()
    {
        stopPlayer();
        if (!isFinished && surfaceWidth > 0 && surfaceHeight > 0)
        {
            playerActive = true;
            executeScript();
        }
    }

    public void stopPlayer()
    {
        playerActive = false;
    }

    public boolean isPlayerActive()
    {
        return playerActive;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!playerActive && surfaceWidth > 0)
        {
            restartPlayer();
        }
    }

    @Override
    public void onPause()
    {
        stopPlayer();
        super.onPause();
    }
}
