package tech.i4m.tacho;

import androidx.lifecycle.MutableLiveData;

import tech.i4m.tacho.EcuComs.EcuData;

// State shared by the whole app: the latest ECU reply and whether the ECU answers
public class Globals {
    /**
     * Null until the first reply, and after a failed request.
     */
    public static final MutableLiveData<EcuData> ecuDataMutableLiveData = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> isEcuConnectedLiveData = new MutableLiveData<>();
}
