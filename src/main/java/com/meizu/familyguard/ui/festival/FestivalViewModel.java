package com.meizu.familyguard.ui.festival;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.o;

import com.meizu.familyguard.ui.festival.config.FestivalConfig;
import com.meizu.familyguard.ui.festival.event.FestivalEvent;

/**
 * Holds the festival provider and the state and config holders shared with the UI.
 */
public class FestivalViewModel extends AndroidViewModel {

  private FestivalProvider provider;

  private o<FestivalEvent> stateLiveData;
  private o<FestivalConfig> configLiveData;

  public FestivalViewModel(Application application) {
    super(application);
    // The provider is given this view model, so it can reach the holders below.
    provider = new FestivalProviderImpl(application, this);
  }

  public FestivalProvider getProvider() {
    return provider;
  }

  public o<FestivalEvent> getStateLiveData() {
    // Created on first request; later calls return the same instance.
    if (stateLiveData == null) {
      stateLiveData = new o<>();
    }
    return stateLiveData;
  }

  public o<FestivalConfig> getConfigLiveData() {
    if (configLiveData == null) {
      configLiveData = new o<>();
    }
    return configLiveData;
  }
}
