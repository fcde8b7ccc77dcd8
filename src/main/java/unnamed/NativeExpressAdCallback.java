package unnamed;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Per-view events of a shown GDT native express ad; the batch events go to NativeAdLoader.
 */
public abstract class NativeExpressAdCallback implements NativeExpressAD.NativeExpressADListener
{
    @Override
    public void onNoAD(AdError adError)
    {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list)
    {
    }
}
