/*
 * Collects the views that GDT hands back in each onADLoaded call and reports load and no-fill
 * events through GdtAdsPlugin. Callers take views from getAdViews and bind a listener to each view
 * before it renders. The render, click and close events of a view are then forwarded to the
 * listener bound to it. clear destroys every collected view and drops all bindings.
 */
package unnamed;

import android.content.Context;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the batch of GDT native express views and routes each view's events to the listener bound
 * to it when it was shown.
 */
public class NativeAdLoader implements NativeExpressAD.NativeExpressADListener
{
    private final Context context;
    private final List<NativeExpressADView> adViews = new ArrayList<>();
    /**
     * Keyed by the view object; events of a view that has no bound listener are dropped without
     * effect.
     */
    private final Map<NativeExpressADView, NativeExpressAD.NativeExpressADListener> listeners = new HashMap<>();

    public NativeAdLoader(Context context)
    {
        this.context = context;
    }

    public List<NativeExpressADView> getAdViews()
    {
        return adViews;
    }

    public void bindListener(NativeExpressADView adView, NativeExpressAD.NativeExpressADListener listener)
    {
        listeners.put(adView, listener);
    }

    /**
     * Each view is destroyed before the list and the map are emptied, so later events for those
     * views find no listener.
     */
    public void clear()
    {
        for (NativeExpressADView view : adViews)
        {
            view.destroy();
        }
        adViews.clear();
        listeners.clear();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list)
    {
        // Views pile up across loads, and only clear removes them.
        adViews.addAll(list);
        // The reported event names are fixed strings; they mark loads and no-fill apart in the
        // reports.
        GdtAdsPlugin.reportEvent(context, "nea-loaded");
    }

    @Override
    public void onNoAD(AdError adError)
    {
        GdtAdsPlugin.reportEvent(context, "nea-no");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view)
    {
        NativeExpressAD.NativeExpressADListener listener = listeners.get(view);
        if (listener != null)
        {
            listener.onRenderSuccess(view);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView view)
    {
        NativeExpressAD.NativeExpressADListener listener = listeners.get(view);
        if (listener != null)
        {
            listener.onRenderFail(view);
        }
    }

    @Override
    public void onADClicked(NativeExpressADView view)
    {
        NativeExpressAD.NativeExpressADListener listener = listeners.get(view);
        if (listener != null)
        {
            listener.onADClicked(view);
        }
    }

    @Override
    public void onADClosed(NativeExpressADView view)
    {
        NativeExpressAD.NativeExpressADListener listener = listeners.get(view);
        if (listener != null)
        {
            listener.onADClosed(view);
        }
        // After the bound listener has seen the close, the view is detached from its parent
        // ViewGroup; it stays in adViews until clear.
        if (view.getParent() instanceof android.view.ViewGroup)
        {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }
}
