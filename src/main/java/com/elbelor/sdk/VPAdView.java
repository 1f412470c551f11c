package com.elbelor.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.ad.adapter.PassbackController;
import com.elbelor.sdk.util.SdkUtils;

import java.util.List;

/**
 * The app's banner view for one placement and dimension. It shows the network's view that the
 * placement's passback fills it with.
 */
public class VPAdView extends FrameLayout {

    /**
     * Hears the banner shown and closed.
     */
    public interface Listener {

        void onLoaded();

        void onClosed();
    }

    private final String placement;
    private final AdDimension dimension;
    private Listener listener;
    private AdViewRepresenter adViewRepresenter;

    public VPAdView(Context context, String placement, AdDimension dimension) {
        super(context);
        this.placement = placement;
        this.dimension = dimension;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Requests a banner off the main thread, item by item of the passback until a network fills
     * it. When none does, nothing is shown.
     */
    public void loadAd() {
        final AdRequestOptions options = new AdRequestOptions(getContext(), placement, dimension);
        final PassbackController passbackController = ElbeLor.getInstance().createPassbackController(placement, dimension);
        final AdFlowListener adFlowListener = new AdFlowListener() {
            @Override
            public void filled(List<Ad> adList) {
                final AdViewRepresenter representer = adList.get(0).getAdViewRepresenter();
                SdkUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adViewRepresenter = representer;
                        representer.addViewToParent(VPAdView.this, listener);
                    }
                });
            }

            @Override
            public void noAd() {
                passbackController.requestAd(options, this);
            }
        };
        SdkUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                passbackController.requestAd(options, adFlowListener);
            }
        });
    }

    public void resume() {
        if (adViewRepresenter != null) {
            adViewRepresenter.resume();
        }
    }

    public void pause() {
        if (adViewRepresenter != null) {
            adViewRepresenter.pause();
        }
    }

    /**
     * Destroys the shown banner, which lets this Context request another one.
     */
    public void destroy() {
        if (adViewRepresenter != null) {
            adViewRepresenter.destroy();
            adViewRepresenter = null;
        }
    }
}
