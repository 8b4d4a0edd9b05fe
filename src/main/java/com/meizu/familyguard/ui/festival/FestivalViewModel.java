/*
 * Owns a FestivalProviderImpl built with this view model and two lazily created LiveData holders,
 * one for festival events and one for screen configuration. Each holder is created on its first
 * getter call and the same instance is returned afterward.
 */
package com.meizu.familyguard.ui.festival;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.ui.festival.config.FestivalConfig;
import com.meizu.familyguard.ui.festival.event.FestivalEvent;

public class FestivalViewModel extends AndroidViewModel {

  private FestivalProvider provider;

  private MutableLiveData<FestivalEvent> stateLiveData;
  private MutableLiveData<FestivalConfig> configLiveData;

  public FestivalViewModel(Application application) {
    super(application);
    // The provider receives this view model, so it can reach the two LiveData holders.
    provider = new FestivalProviderImpl(application, this);
  }

  public FestivalProvider getProvider() {
    return provider;
  }

  public MutableLiveData<FestivalEvent> getStateLiveData() {
    if (stateLiveData == null) {
      stateLiveData = new MutableLiveData<>();
    }
    return stateLiveData;
  }

  public MutableLiveData<FestivalConfig> getConfigLiveData() {
    if (configLiveData == null) {
      configLiveData = new MutableLiveData<>();
    }
    return configLiveData;
  }
}
